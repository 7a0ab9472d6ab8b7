/*
 * String constants giving the tbls table name and five column names.
 */
package br.com.albetor.concatenacao.model

object Tbls {

  val Table = "tbls"
  val ColTblId = "tbl_id"
  val ColDbId = "db_id"
  val ColSdId = "sd_id"
  val ColTblName = "tbl_name"
  val ColCreateTime = "create_time"

}
