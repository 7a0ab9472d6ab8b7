/*
 * Holds the table name arquivos_datalake and the string names of its thirteen columns, paired with
 * a case class whose field names match those column strings one for one.
 */
package br.com.albetor.concatenacao.model

object DataLakeTablesInfo {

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
  val ColGroup = "group"
  val ColPermission = "permission"
  val ColNumOfFiles = "num_of_files"

}

/**
 * The five Long fields are Option, so a row can lack any of those numbers, and permission is a
 * key-value map rather than a single string.
 */
case class DataLakeTablesInfoCase(db_name: String, table_name: String, create_time: Option[Long], input_format: String, output_format: String,
                                  location: String, total_size: Option[Long], avg_block_size: Option[Long], avg_file_size: Option[Long], owner: String,
                                  group: String, permission: Map[String, String], num_of_files: Option[Long])
