/*
 * Runs the whole job against a small lake on local disk. The lake is folders of zero-filled files,
 * plus global temp views that hold the metastore tables dbs, tbls, partitions and sds, reached
 * through schema global_temp. The first test checks each row written to default.arquivos_datalake.
 * The second checks that a failing run still stops the Spark session.
 */
package br.com.albetor.concatenacao

import java.nio.file.{Files, Paths}
import java.nio.file.attribute.{PosixFileAttributes, PosixFilePermissions}

import br.com.albetor.concatenacao.model.DataLakeTablesInfoCase
import com.typesafe.config.ConfigFactory
import org.apache.spark.sql.{AnalysisException, SparkSession}
import org.junit.Assert.{assertEquals, assertTrue, fail}
import org.junit.Test

class ArquivosInfoAppTest {

  // Runner loads its config once, so every test of this JVM sets the same values.
  System.setProperty("conf.db.schema_source", "global_temp")
  System.setProperty("conf.db.schema_target", "default")
  System.setProperty("conf.db.path_target", Paths.get("target/arquivos").toAbsolutePath + "/")
  ConfigFactory.invalidateCaches()

  @Test
  def writesOneRowPerPartitionAndPerUnpartitionedTable(): Unit = {
    val dir = Files.createTempDirectory(Paths.get("target"), "lake").toAbsolutePath
    // Creates the folder under dir, writes one zero-filled file part-i per size and sets the POSIX
    // permissions, so the filesystem must support them; e.g. sizes 10, 5 give part-0 of 10 bytes
    // and part-1 of 5. setPosixFilePermissions returns the path, hence the toString.
    def folder(name: String, permission: String, sizes: Int*): String = {
      val folder = Files.createDirectories(dir.resolve(name))
      sizes.zipWithIndex.foreach { case (size, i) => Files.write(folder.resolve(s"part-$i"), new Array[Byte](size)) }
      Files.setPosixFilePermissions(folder, PosixFilePermissions.fromString(permission)).toString
    }
    val (p1, p2, clientes) = (folder("vendas/p=1", "rwxr-xr-x", 10), folder("vendas/p=2", "rwxr-xr-x", 10, 5), folder("clientes", "rwxr-x---", 4))

    val spark = Runner.getSparkSession()
    import spark.implicits._
    Seq((1L, "db_a"), (2L, "db_b")).toDF("db_id", "name").createOrReplaceGlobalTempView("dbs")
    // vendas (tbl 10) has two partitions, each with its own sd and create_time, while clientes has
    // none, so the expected result holds one row per vendas partition and one for clientes at its
    // table sd 200.
    Seq((10L, 1L, 100L, "vendas", 1000), (20L, 2L, 200L, "clientes", 2000))
      .toDF("tbl_id", "db_id", "sd_id", "tbl_name", "create_time").createOrReplaceGlobalTempView("tbls")
    Seq((1L, "p=1", 10L, 101L, 1100), (2L, "p=2", 10L, 102L, 1200))
      .toDF("part_id", "part_name", "tbl_id", "sd_id", "create_time").createOrReplaceGlobalTempView("partitions")
    Seq((100L, s"$dir/vendas"), (101L, p1), (102L, p2), (200L, clientes)).map { case (id, location) => (id, "in", "out", location) }
      .toDF("sd_id", "input_format", "output_format", "location").createOrReplaceGlobalTempView("sds")

    ArquivosInfoApp.main(Array.empty)

    val attributes = Files.readAttributes(Paths.get(clientes), classOf[PosixFileAttributes])
    // Owner and group are read back from disk, so the expected rows match whatever user runs the
    // test.
    val (owner, group, blockSize) = (attributes.owner.getName, attributes.group.getName, Some(32L * 1024 * 1024))
    // rwxr-xr-x reads as ALL, READ_EXECUTE, READ_EXECUTE; the clientes folder's rwxr-x--- differs
    // only in other, NONE.
    val open = Map("user" -> "ALL", "group" -> "READ_EXECUTE", "other" -> "READ_EXECUTE")
    assertEquals(Seq(
      DataLakeTablesInfoCase("db_b", "clientes", Some(2000), "in", "out", clientes, Some(4), blockSize, Some(4), owner, group,
        Map("user" -> "ALL", "group" -> "READ_EXECUTE", "other" -> "NONE"), Some(1)),
      DataLakeTablesInfoCase("db_a", "vendas", Some(1100), "in", "out", p1, Some(10), blockSize, Some(10), owner, group, open, Some(1)),
      // integer division: 15 bytes in 2 files average 7
      DataLakeTablesInfoCase("db_a", "vendas", Some(1200), "in", "out", p2, Some(15), blockSize, Some(7), owner, group, open, Some(2))),
      SparkSession.builder.enableHiveSupport().getOrCreate().table("default.arquivos_datalake").as[DataLakeTablesInfoCase].collect().sortBy(_.location).toSeq)
  }

  @Test
  def missingMetastoreTableFailsTheRunAndClosesTheSession(): Unit = {
    // A new session has no global views, so global_temp.dbs is missing.
    val spark = Runner.getSparkSession()
    // fail throws an AssertionError, which the AnalysisException case does not catch, so a run
    // that succeeds fails the test.
    try { Runner.run(); fail("run() ended as a success") } catch { case _: AnalysisException => }
    // getOrCreate handed run() this same session, so a stopped context shows that run's finally
    // closed it.
    assertTrue(spark.sparkContext.isStopped)
  }
}
