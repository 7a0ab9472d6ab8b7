/*
 * String constants giving the dbs table name and two column names.
 */
package br.com.albetor.concatenacao.model

object Dbs {

  val Table = "dbs"
  val ColDbId = "db_id"
  val ColName = "name"

}
