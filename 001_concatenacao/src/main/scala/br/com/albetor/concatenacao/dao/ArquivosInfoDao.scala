/*
 * Loads four Hive-metastore-style catalog tables (databases, tables, partitions, storage
 * descriptors) from the given schema and joins them into DataFrames that share the
 * DataLakeTablesInfo column layout. getTablesWithPartition yields one row per partition, and
 * getTablesWithNoPartition yields one row per table that has no partition rows. Each row carries
 * the database name, table name, create time, input and output formats, and location, then
 * placeholder columns for sizes, owner, group, permission and file count that this code leaves
 * unfilled. The four cached DataFrames are built once per instance and shared by both methods.
 */
package br.com.albetor.concatenacao.dao

import br.com.albetor.concatenacao.model._
import org.apache.spark.sql.{DataFrame, SparkSession}
import org.apache.spark.sql.functions._
import org.apache.spark.sql.types._

class ArquivosInfoDao(spark: SparkSession, sourceSchema: String) extends Serializable {

  /**
   * cache is lazy, so the tables are read on the first action and then reused by both methods; a
   * missing table makes construction fail during analysis.
   */
  val tDbs = spark.table(s"${sourceSchema}.${Dbs.Table}").cache()
  val tTbls = spark.table(s"${sourceSchema}.${Tbls.Table}").cache()
  val tPartitions = spark.table(s"${sourceSchema}.${Partitions.Table}").cache()
  val tSds = spark.table(s"${sourceSchema}.${Sds.Table}").cache()

  /** Join TBLS, PARTITIONS, SDS, DBS
    */
  def getTablesWithPartition(): DataFrame = {
    // Inner joins drop partitions lacking a matching table, database or storage row; a table with
    // 3 partitions gives 3 rows, each with its partition's own location.
    tDbs.join(tTbls, tDbs(Dbs.ColDbId) === tTbls(Tbls.ColDbId))
      .join(tPartitions, tTbls(Tbls.ColTblId) === tPartitions(Partitions.ColTblId))
      .join(tSds, tSds(Sds.ColSdId) === tPartitions(Partitions.ColSdId))
      .select(tDbs(Dbs.ColName)       as DataLakeTablesInfo.ColDbName
        , tTbls(Tbls.ColTblName)      as DataLakeTablesInfo.ColTableName
        , tPartitions(Partitions.ColCreateTime) as DataLakeTablesInfo.ColCreateTime
        , tSds(Sds.ColInputFormat)    as DataLakeTablesInfo.ColInputFormat
        , tSds(Sds.ColOutputFormat)   as DataLakeTablesInfo.ColOutputFormat
        , tSds(Sds.ColLocation)       as DataLakeTablesInfo.ColLocation)
      .withColumn(DataLakeTablesInfo.ColTotalSize,    lit(-1).cast(LongType))
      .withColumn(DataLakeTablesInfo.ColAvgBlockSize, lit(-1).cast(LongType))
      .withColumn(DataLakeTablesInfo.ColAvgFileSize,  lit(-1).cast(LongType))
      .withColumn(DataLakeTablesInfo.ColOwner,        lit(""))
      .withColumn(DataLakeTablesInfo.ColGroup,        lit(""))
      .withColumn(DataLakeTablesInfo.ColPermission,   lit(null).cast(MapType(StringType,StringType)))
      .withColumn(DataLakeTablesInfo.ColNumOfFiles,   lit(-1).cast(LongType))
  }

  /**
   * Builds one row per table with no matching partition row, taking the create time from the table
   * row itself.
   */
  def getTablesWithNoPartition(): DataFrame = {
    // keep only tables that have no partition row
    val tbNoPart = tTbls.join(tPartitions, tTbls(Tbls.ColTblId) === tPartitions(Partitions.ColTblId), "left_anti")
      .drop(tPartitions(Partitions.ColCreateTime))
    tDbs.join(tbNoPart, tDbs(Dbs.ColDbId) === tbNoPart(Tbls.ColDbId))
      .join(tSds, tTbls(Tbls.ColSdId) === tSds(Sds.ColSdId))
      .select(tDbs(Dbs.ColName)         as DataLakeTablesInfo.ColDbName
        , tbNoPart(Tbls.ColTblName)     as DataLakeTablesInfo.ColTableName
        , tbNoPart(Tbls.ColCreateTime)  as DataLakeTablesInfo.ColCreateTime
        , tSds(Sds.ColInputFormat)      as DataLakeTablesInfo.ColInputFormat
        , tSds(Sds.ColOutputFormat)     as DataLakeTablesInfo.ColOutputFormat
        , tSds(Sds.ColLocation)         as DataLakeTablesInfo.ColLocation)
      .withColumn(DataLakeTablesInfo.ColTotalSize,    lit(null).cast(LongType))
      .withColumn(DataLakeTablesInfo.ColAvgBlockSize, lit(-1).cast(LongType))
      .withColumn(DataLakeTablesInfo.ColAvgFileSize,  lit(-1).cast(LongType))
      .withColumn(DataLakeTablesInfo.ColOwner,        lit(null).cast(StringType))
      .withColumn(DataLakeTablesInfo.ColGroup,        lit(null).cast(StringType))
      .withColumn(DataLakeTablesInfo.ColPermission,   lit(null).cast(MapType(StringType,StringType)))
      .withColumn(DataLakeTablesInfo.ColNumOfFiles,   lit(null).cast(LongType))
  }

}

object ArquivosInfoDao extends Serializable {
  /**
   * Factory so callers can write ArquivosInfoDao(spark, schema) without new.
   */
  def apply(spark: SparkSession, sourceSchema: String): ArquivosInfoDao = new ArquivosInfoDao(spark, sourceSchema)
}
