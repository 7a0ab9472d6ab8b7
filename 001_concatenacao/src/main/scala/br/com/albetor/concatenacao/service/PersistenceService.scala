/*
 * Gathers table metadata rows from two DAO queries, one for partitioned tables and one for
 * unpartitioned ones, and adds HDFS storage statistics for each table's location. processTable is
 * the entry point: it unions the rows, converts them to DataLakeTablesInfoCase, maps each through
 * updateRow, then hands the result to saveTable. saveTable writes a parquet-backed catalog table
 * in targetSchema, replacing earlier contents.
 */
package br.com.albetor.concatenacao.service

import br.com.albetor.concatenacao.dao.ArquivosInfoDao
import br.com.albetor.concatenacao.model.{DataLakeTablesInfo, DataLakeTablesInfoCase}
import org.apache.log4j.{LogManager, Logger}
import org.apache.spark.sql.{Dataset, SaveMode, SparkSession}

class PersistenceService(spark: SparkSession,
                         dao: ArquivosInfoDao,
                         hdfsUri: String,
                         targetSchema: String,
                         path: String) extends Serializable {

  import spark.implicits._

  @transient lazy val Log: Logger = LogManager.getLogger(PersistenceService.getClass)

  def processTable(): Unit = {

    val noPartition = dao.getTablesWithNoPartition()
    val withPartition = dao.getTablesWithPartition()
    // union matches columns by position, so both DAO queries must return them in the same order.
    val allTables = withPartition.union(noPartition)

    // The as conversion binds columns to case class fields by name, so the DAO results need
    // columns named after those fields.
    val dataset: Dataset[DataLakeTablesInfoCase] = allTables.as[DataLakeTablesInfoCase]

    val ds = dataset.map(updateRow)

    saveTable(ds, SaveMode.Overwrite, path, targetSchema, DataLakeTablesInfo.Table)
  }

  def updateRow(row: DataLakeTablesInfoCase): DataLakeTablesInfoCase = {
    // Built per row inside the executor-side map because HdfsService isn't Serializable. Each call
    // below queries the location again; a missing location throws and fails the job.
    val hdfsSvc = new HdfsService(hdfsUri)
    val location = row.location
    val size = hdfsSvc.getPathTotalSize(location)
    val owner = hdfsSvc.getPathOwner(location)
    val group = hdfsSvc.getPathGroup(location)
    val permission = hdfsSvc.getPathPermissions(location)
    val files = hdfsSvc.getPathNumberOfFiles(location)
    val blockSize = hdfsSvc.getPathAvgBlockSize(location)
    val fileSize = hdfsSvc.getPathAvgFileSize(location)
    // Catalog fields are copied from the input row, and the numeric HDFS statistics are wrapped in
    // Some.
    DataLakeTablesInfoCase(row.db_name,
      row.table_name,
      row.create_time,
      row.input_format,
      row.output_format,
      location,
      Some(size),
      Some(blockSize),
      Some(fileSize),
      owner,
      group,
      permission,
      Some(files))
  }
  private def saveTable(ds: Dataset[DataLakeTablesInfoCase],
                mode: SaveMode,
                path: String,
                schema: String,
                table: String): Unit = {
    Log.info(s"Writing table ($schema.$table) at $path")
    Log.info(s"Table ($table) Structure: \n${ds.schema.treeString}")
    // The path is made by plain concatenation, so path needs a trailing slash: "/data/" with table
    // "t" gives "/data/t".
    ds.write.mode(mode).format("parquet")
      .option("path", s"$path$table")
      .saveAsTable(s"$schema.$table")
  }
}

object PersistenceService extends Serializable {
  /**
   * Forwards its arguments unchanged to the constructor.
   */
  def apply(spark: SparkSession,
            dao: ArquivosInfoDao,
            hdfsUri: String,
            targetSchema: String,
            path: String): PersistenceService =
    new PersistenceService(spark, dao, hdfsUri, targetSchema, path)
}
