/*
 * String constants giving the partitions table name and five column names.
 */
package br.com.albetor.concatenacao.model

object Partitions {

  val Table = "partitions"
  val ColPartId = "part_id"
  val ColPartName = "part_name"
  val ColTblId = "tbl_id"
  val ColSdId = "sd_id"
  val ColCreateTime = "create_time"

}
