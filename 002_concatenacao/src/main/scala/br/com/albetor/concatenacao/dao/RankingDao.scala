/*
 * Reads a file-statistics table and a consumption table from one source schema and combines them
 * into a ranking DataFrame. The two tables are resolved once, when the DAO is constructed, and
 * every call to getRankingPrioridadeExecucao reuses them. That method joins them by database and
 * table name and renames the storage columns. It shortens the input and output format class names,
 * derives an ideal file count from total size, and casts the access counts to long. The companion
 * apply is how Runner creates the DAO.
 */
package br.com.albetor.concatenacao.dao

import org.apache.spark.sql._
import org.apache.spark.sql.functions._
import org.apache.spark.sql.types.LongType

import br.com.albetor.concatenacao.model.{ArquivosDatalake, ConsumoDados, RankingPrioridadeExecucao}

class RankingDao(spark: SparkSession, schemaSourceSdg: String) extends Serializable{

  /**
   * spark.table resolves the table here, so a missing table or schema fails at construction rather
   * than at query time.
   */
  val tArquivosDatalake: DataFrame = spark.table(s"${schemaSourceSdg}.${ArquivosDatalake.Table}")
  val tConsumoDados: DataFrame = spark.table(s"${schemaSourceSdg}.${ConsumoDados.Table}")

  def getRankingPrioridadeExecucao(): DataFrame = {
    // Left join keeps every file-table row; ones without consumption data get null access columns,
    // and several matches duplicate it. Rows are sorted by file count, then total accesses, both
    // descending.
    // Monthly average is total accesses over rounded months since create_time: 240 over 11.6
    // months gives 240/12 = 20; under half a month divides by 0. Every row starts at priority -1.
    tArquivosDatalake
      .join(tConsumoDados,
        col(ArquivosDatalake.ColDbName) === tConsumoDados(ConsumoDados.ColBancoDeDados)
          && col(ArquivosDatalake.ColTableName) === tConsumoDados(ConsumoDados.ColTabela), "left")
      .orderBy(desc(ArquivosDatalake.ColNumOfFiles) //Tabelas que possuem maior número de arquivos
        , desc(ConsumoDados.ColQAcessoTotal)) //Ordenado por tabelas que possuem maior número de acessos
      .select(
        tArquivosDatalake(ArquivosDatalake.ColDbName).as(RankingPrioridadeExecucao.ColDatabase)
        , tArquivosDatalake(ArquivosDatalake.ColTableName).as(RankingPrioridadeExecucao.ColTable)
        , tArquivosDatalake(ArquivosDatalake.ColLocation).as(RankingPrioridadeExecucao.ColLocation)
        , tArquivosDatalake(ArquivosDatalake.ColOwner).as(RankingPrioridadeExecucao.ColOwner)
        , tArquivosDatalake(ArquivosDatalake.ColGroup).as(RankingPrioridadeExecucao.ColGroup)
        , tArquivosDatalake(ArquivosDatalake.ColPermission).as(RankingPrioridadeExecucao.ColPermission)
        , when(reverse(split(reverse(col(ArquivosDatalake.ColInputFormat)), "\\.").getItem(0)).like("%Text%"), "textfile")
          .when(reverse(split(reverse(col(ArquivosDatalake.ColInputFormat)), "\\.").getItem(0)).like("%SequenceFile%"), "sequencefile")
          .when(reverse(split(reverse(col(ArquivosDatalake.ColInputFormat)), "\\.").getItem(0)).like("%Orc%"), "orc")
          .when(reverse(split(reverse(col(ArquivosDatalake.ColInputFormat)), "\\.").getItem(0)).like("%Parquet%"), "parquet").as(RankingPrioridadeExecucao.ColInputFormat)
        , when(reverse(split(reverse(col(ArquivosDatalake.ColOutputFormat)), "\\.").getItem(0)).like("%Text%"), "textfile")
          .when(reverse(split(reverse(col(ArquivosDatalake.ColOutputFormat)), "\\.").getItem(0)).like("%SequenceFile%"), "sequencefile")
          .when(reverse(split(reverse(col(ArquivosDatalake.ColOutputFormat)), "\\.").getItem(0)).like("%Orc%"), "orc")
          .when(reverse(split(reverse(col(ArquivosDatalake.ColOutputFormat)), "\\.").getItem(0)).like("%Parquet%"), "parquet").as(RankingPrioridadeExecucao.ColOutputFormat)
        , tArquivosDatalake(ArquivosDatalake.ColTotalSize).as(RankingPrioridadeExecucao.ColTotalSize)
        , tArquivosDatalake(ArquivosDatalake.ColAvgBlockSize).as(RankingPrioridadeExecucao.ColAvgBlockSize)
        , tArquivosDatalake(ArquivosDatalake.ColAvgFileSize).as(RankingPrioridadeExecucao.ColAvgFileSize)
        , tArquivosDatalake(ArquivosDatalake.ColNumOfFiles).as(RankingPrioridadeExecucao.ColCurrentNumOfFiles)
        , when(((tArquivosDatalake(ArquivosDatalake.ColTotalSize) / 1000000) / 128) > lit(0) && ((tArquivosDatalake(ArquivosDatalake.ColTotalSize) / 1000000) / 128) < lit(1), 1) //128Mb é o tamanho ideal por arquivo
            .when((tArquivosDatalake(ArquivosDatalake.ColTotalSize) / 1000000) / 128 >= lit(1), round((tArquivosDatalake(ArquivosDatalake.ColTotalSize) / 1000000) / 128))
            .otherwise(0).cast(LongType).as(RankingPrioridadeExecucao.ColIdealNumOfFiles)
        , tConsumoDados(ConsumoDados.ColQAcessosSistema).cast(LongType).as(RankingPrioridadeExecucao.ColSystemAccessAmount)
        , tConsumoDados(ConsumoDados.ColQAcessosUsuario).cast(LongType).as(RankingPrioridadeExecucao.ColUserAccessAmount)
        , tConsumoDados(ConsumoDados.ColQAcessosServico).cast(LongType).as(RankingPrioridadeExecucao.ColServiceAccessAmount)
        , tConsumoDados(ConsumoDados.ColQAcessoTotal).cast(LongType).as(RankingPrioridadeExecucao.ColTotalAccessAmount)
        , round(tConsumoDados(ConsumoDados.ColQAcessoTotal)/round(months_between(from_unixtime(unix_timestamp()),from_unixtime(tArquivosDatalake(ArquivosDatalake.ColCreateTime))))).cast(LongType).as(RankingPrioridadeExecucao.ColAvgMonthlyAccessAmount)
      )
      .withColumn(RankingPrioridadeExecucao.ColPriority, lit(-1).cast(LongType))
  }
}

/**
 * Lets Runner build the DAO as RankingDao(spark, schema) without new.
 */
object RankingDao extends Serializable {
  def apply(spark: SparkSession, schemaSourceSdg: String): RankingDao = new RankingDao(spark, schemaSourceSdg)
}
