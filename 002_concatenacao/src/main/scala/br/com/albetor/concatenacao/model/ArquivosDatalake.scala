/*
 * Names one table and its columns as string constants for code that queries that table.
 */
package br.com.albetor.concatenacao.model

object ArquivosDatalake {

  val Table = "arquivos_datalake"
  val ColDbName = "db_name"
  val ColTableName = "table_name"
  val ColCreateTime = "create_time"
  val ColInputFormat = "input_format"
  val ColOutputFormat = "output_format"
  val ColLocation = "location"
  val ColTotalSize = "total_size"
  val ColAvgBlockSize = "avg_block_size"
  val ColAvgFileSize = "avg_file_size"
  val ColOwner = "owner"
  /**
   * This is an SQL keyword, so queries may need this name quoted.
   */
  val ColGroup = "group"
  val ColPermission = "permission"
  val ColNumOfFiles = "num_of_files"
}
