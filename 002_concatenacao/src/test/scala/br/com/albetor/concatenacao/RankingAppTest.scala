/*
 * Runs the ranking job on global temp views arquivos_datalake and consumo_dados plus a priority
 * CSV. It then checks each row of default.ranking_prioridade_execucao, sorted by table so clientes
 * comes first. The second test checks that a failing run stops the Spark session.
 */
package br.com.albetor.concatenacao

import java.nio.file.{Files, Paths}

import br.com.albetor.concatenacao.model.RankingPrioridadeExecucaoCase
import com.typesafe.config.ConfigFactory
import org.apache.spark.sql.{AnalysisException, SparkSession}
import org.junit.Assert.{assertEquals, assertTrue, fail}
import org.junit.Test

class RankingAppTest {

  // Runner loads its config once, so every test of this JVM sets the same values.
  System.setProperty("conf.db.schema_source_sdg", "global_temp")
  System.setProperty("conf.db.schema_target", "default")
  System.setProperty("conf.db.path_target", Paths.get("target/ranking").toAbsolutePath + "/")
  // A relative path, read from the working directory, where the test writes the file before the
  // run.
  System.setProperty("conf.priority_file.uri", "target/prioridades.csv")
  ConfigFactory.invalidateCaches()

  @Test
  def ranksTablesWithTheFilePriorities(): Unit = {
    // Only db_a.vendas is listed, with priority 3, so clientes keeps -1.
    Files.write(Paths.get("target/prioridades.csv"), "database,table,priority\ndb_a,vendas,3\n".getBytes)
    val spark = Runner.getSparkSession()
    import spark.implicits._
    // Epoch seconds 61 days back for both tables; the expected 120 accesses a month from 240 shows
    // this age counts as two months.
    val twoMonthsAgo = System.currentTimeMillis / 1000 - 61 * 24 * 3600
    // The Hive text and parquet format classes are expected back as textfile and parquet in both
    // format fields.
    Seq(("db_a", "vendas", twoMonthsAgo, "org.apache.hadoop.mapred.TextInputFormat", "org.apache.hadoop.hive.ql.io.HiveIgnoreKeyTextOutputFormat",
        "/lake/vendas", 300000000L, 64L, 60000000L, "hive", "hadoop", Map("user" -> "ALL"), 5L),
      ("db_b", "clientes", twoMonthsAgo, "org.apache.hadoop.hive.ql.io.parquet.MapredParquetInputFormat",
        "org.apache.hadoop.hive.ql.io.parquet.MapredParquetOutputFormat", "/lake/clientes", 1000L, 64L, 1000L, "hive", "hadoop", Map("user" -> "ALL"), 1L))
      .toDF("db_name", "table_name", "create_time", "input_format", "output_format", "location", "total_size", "avg_block_size",
        "avg_file_size", "owner", "group", "permission", "num_of_files").createOrReplaceGlobalTempView("arquivos_datalake")
    // Usage only for vendas: its 30, 60, 150 and total 240 accesses reappear in its expected row.
    Seq(("db_a", "vendas", "hive", 30L, 60L, 150L, 240L, "SELECT", "2026-12-01"))
      .toDF("bancodedados", "tabela", "recurso", "qacessosservico", "qacessosusuario", "qacessossistema", "qacessototal", "operacao",
        "dataingestao").createOrReplaceGlobalTempView("consumo_dados")

    RankingApp.main(Array.empty)

    assertEquals(Seq(
      // 1000 bytes is under one 128 MB file: ideal 1; no consumo_dados row, so no access counts; not in the file: -1
      RankingPrioridadeExecucaoCase("db_b", "clientes", "/lake/clientes", "hive", "hadoop", Map("user" -> "ALL"), "parquet", "parquet",
        Some(1000), Some(64), Some(1000), Some(1), Some(1), None, None, None, None, None, Some(-1)),
      // 300 MB is 2.34 files of 128 MB: ideal 2; 240 accesses over 2 months: 120 a month
      RankingPrioridadeExecucaoCase("db_a", "vendas", "/lake/vendas", "hive", "hadoop", Map("user" -> "ALL"), "textfile", "textfile",
        Some(300000000), Some(64), Some(60000000), Some(5), Some(2), Some(150), Some(60), Some(30), Some(240), Some(120), Some(3))),
      SparkSession.builder.enableHiveSupport().getOrCreate().table("default.ranking_prioridade_execucao")
        .as[RankingPrioridadeExecucaoCase].collect().sortBy(_.table).toSeq)
  }

  @Test
  def missingSourceTableFailsTheRunAndClosesTheSession(): Unit = {
    // A new session has no global views, so global_temp.arquivos_datalake is missing.
    val spark = Runner.getSparkSession()
    // An AssertionError from fail escapes the AnalysisException case, so a successful run fails
    // the test. run's finally must then have stopped the session checked below.
    try { Runner.run(); fail("run() ended as a success") } catch { case _: AnalysisException => }
    assertTrue(spark.sparkContext.isStopped)
  }
}
