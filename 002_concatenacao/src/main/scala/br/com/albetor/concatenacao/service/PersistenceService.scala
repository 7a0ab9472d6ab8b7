/*
 * Builds the execution-priority ranking from the dao's rows, left-joined on database and table
 * with a priority CSV read from priorityFilePath. A row the file names takes the file's priority,
 * cast to long, in place of its own. The result overwrites a parquet table. processTable is the
 * entry point and hands the dataset to saveTable for writing.
 */
package br.com.albetor.concatenacao.service

import br.com.albetor.concatenacao.dao.RankingDao
import br.com.albetor.concatenacao.model.{RankingPrioridadeExecucao, RankingPrioridadeExecucaoCase}
import org.apache.log4j.{LogManager, Logger}
import org.apache.spark.sql.functions.coalesce
import org.apache.spark.sql.types.LongType
import org.apache.spark.sql.{Dataset, SaveMode, SparkSession}

class PersistenceService(spark: SparkSession,
                         dao: RankingDao,
                         priorityFilePath: String,
                         targetSchema: String,
                         path: String) extends Serializable {

  import spark.implicits._

  /**
   * Transient and lazy, so the logger is not serialized with this Serializable instance and is
   * built again on first use.
   */
  @transient lazy val Log: Logger = LogManager.getLogger(PersistenceService.getClass)

  def processTable(): Unit = {

    // The left join keeps every ranking row, and a table named twice in the CSV yields two rows.
    // Priority is selected last, after the other ranking columns, and .as matches fields by name.
    val ranking = dao.getRankingPrioridadeExecucao()
    // CSV whose header names the columns database, table and priority.
    val priorities = spark.read.option("header", "true").csv(priorityFilePath)

    // A table named in the file takes its priority; every other one keeps the dao's -1.
    val ds: Dataset[RankingPrioridadeExecucaoCase] = ranking
      .join(priorities, ranking(RankingPrioridadeExecucao.ColDatabase) === priorities(RankingPrioridadeExecucao.ColDatabase)
        && ranking(RankingPrioridadeExecucao.ColTable) === priorities(RankingPrioridadeExecucao.ColTable), "left")
      .select(ranking.columns.filter(_ != RankingPrioridadeExecucao.ColPriority).map(ranking(_)) :+
        coalesce(priorities(RankingPrioridadeExecucao.ColPriority).cast(LongType), ranking(RankingPrioridadeExecucao.ColPriority))
          .as(RankingPrioridadeExecucao.ColPriority): _*)
      .as[RankingPrioridadeExecucaoCase]

    saveTable(ds, SaveMode.Overwrite, path, targetSchema, RankingPrioridadeExecucao.Table)
  }

  private def saveTable(ds: Dataset[RankingPrioridadeExecucaoCase],
                mode: SaveMode,
                path: String,
                schema: String,
                table: String): Unit = {
    Log.info(s"Writing table ($schema.$table) at $path")
    Log.info(s"Table ($table) Structure: \n${ds.schema.treeString}")
    // The location is path and table name joined with no separator, so path must end in a slash,
    // as the tests' path_target does.
    ds.write.mode(mode).format("parquet")
      .option("path", s"$path$table")
      .saveAsTable(s"$schema.$table")
  }
}

object PersistenceService extends Serializable {
  def apply(spark: SparkSession,
            dao: RankingDao,
            priorityFilePath: String,
            targetSchema: String,
            path: String): PersistenceService =
    new PersistenceService(spark, dao, priorityFilePath, targetSchema, path)
}
