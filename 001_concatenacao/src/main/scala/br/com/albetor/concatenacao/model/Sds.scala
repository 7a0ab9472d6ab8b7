/*
 * String constants for the sds table, whose sd_id column name also appears in Partitions and Tbls.
 */
package br.com.albetor.concatenacao.model

object Sds {

  val Table = "sds"
  val ColSdId = "sd_id"
  val ColInputFormat = "input_format"
  val ColOutputFormat = "output_format"
  val ColLocation = "location"

}
