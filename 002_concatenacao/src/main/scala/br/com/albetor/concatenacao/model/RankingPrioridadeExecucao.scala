/*
 * Describes a table of per-table metadata, file-size and access-count figures with a priority, as
 * string names for the table and its columns plus a case class that holds one row of it.
 */
package br.com.albetor.concatenacao.model

/**
 * Each column constant equals the name of one field of RankingPrioridadeExecucaoCase, in the same
 * order, so a rename on one side breaks that one-to-one match.
 */
object RankingPrioridadeExecucao {
  val Table = "ranking_prioridade_execucao"
  
  val ColDatabase = "database"
  val ColTable = "table"
  val ColLocation = "location"
  val ColOwner = "owner"
  val ColGroup = "group"
  val ColPermission = "permission"
  val ColInputFormat = "input_format"
  val ColOutputFormat = "output_format"
  val ColTotalSize = "total_size"
  val ColAvgBlockSize = "avg_block_size"
  val ColAvgFileSize = "avg_file_size"
  val ColCurrentNumOfFiles = "current_num_of_files"
  val ColIdealNumOfFiles = "ideal_num_of_files"
  val ColSystemAccessAmount = "system_access_amount"
  val ColUserAccessAmount = "user_access_amount"
  val ColServiceAccessAmount = "service_access_amount"
  val ColTotalAccessAmount = "total_access_amount"
  val ColAvgMonthlyAccessAmount = "avg_monthly_access_amount"
  val ColPriority = "priority"
  

}

/**
 * Every numeric figure is an Option[Long], so a row may lack any of them, while the string fields
 * have no such wrapper and permission holds key-value pairs.
 */
case class RankingPrioridadeExecucaoCase(
  val database : String,
  val table : String,
  val location : String,
  val owner : String,
  val group : String,
  val permission : Map[String, String],
  val input_format : String,
  val output_format : String,
  val total_size : Option[Long],
  val avg_block_size : Option[Long],
  val avg_file_size : Option[Long],
  val current_num_of_files : Option[Long],
  val ideal_num_of_files : Option[Long],
  val system_access_amount : Option[Long],
  val user_access_amount : Option[Long],
  val service_access_amount : Option[Long],
  val total_access_amount : Option[Long],
  val avg_monthly_access_amount : Option[Long],
  val priority : Option[Long]
)
