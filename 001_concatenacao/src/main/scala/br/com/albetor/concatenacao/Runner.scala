package br.com.albetor.concatenacao

import org.apache.spark.sql.SparkSession
import com.typesafe.config.{Config, ConfigFactory, ConfigRenderOptions}

import br.com.albetor.concatenacao.dao.ArquivosInfoDao
import br.com.albetor.concatenacao.service.PersistenceService

object Runner {
  //#### LOG configuration ####
  val Log: org.apache.log4j.Logger = org.apache.log4j.LogManager.getLogger(ArquivosInfoApp.getClass)

  //Loading configuration file
  val Conf: Config = ConfigFactory.load()

  def run(): Unit = {
    // printConfig gives the config file name at index 0 and the rendered conf block at index 1.
    Log.info("Loading configuration at " + printConfig(Conf)(0) + " =>\n" + printConfig(Conf)(1))

    val spark = getSparkSession()

    try {
      //Objeto de acesso ao metastore espelhado
      val dao = ArquivosInfoDao(spark,
            sourceSchema = Conf.getString("conf.db.schema_source")
      )

      //HDFS onde ficam os arquivos das tabelas
      val hdfsUri = Conf.getString("conf.hdfs.uri")

      //Target table
      val targetSchema: String = Conf.getString("conf.db.schema_target")
      val path: String = Conf.getString("conf.db.path_target")

      //Persistence Service
      val persistenceSvc = PersistenceService(spark, dao, hdfsUri, targetSchema, path)

      //Generate and persist files table
      persistenceSvc.processTable()

    } catch {
      // The error is logged and thrown on, so the program ends as failed.
      case e: Exception => {
        Log.error(s"Exception: $e")
        throw e
      }
    } finally {
      // Runs on success and on failure, so the session is stopped either way.
      spark.close()
    }
  }

  def getSparkSession(): SparkSession = {
    val spark = SparkSession
      .builder
      .enableHiveSupport()
      .getOrCreate()

    // Set after getOrCreate, so they also apply to a session that already existed.
    spark.sqlContext.setConf("spark.sql.parquet.compression.codec", Conf.getString("conf.spark.compression"))
    spark.sqlContext.setConf("spark.sql.caseSensitive", Conf.getString("conf.spark.sql_case_sensitive"))
    spark
  }

  def printConfig(conf: Config): List[String] = List(conf.getConfig("conf").origin.filename, conf.getConfig("conf").root.render(
    ConfigRenderOptions.concise().setFormatted(true).setJson(true)))

}
