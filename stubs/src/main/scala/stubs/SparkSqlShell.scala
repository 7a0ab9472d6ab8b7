package stubs

import scala.io.Source

import org.apache.spark.sql.SparkSession

/**
 * Stand-in for the cluster's spark-sql shell, which no registry serves: runs the statements of each
 * .sql file or argument, split on ";", in a Hive-enabled SparkSession and prints each result.
 */
object SparkSqlShell {

  def main(args: Array[String]): Unit = {
    val spark = SparkSession.builder.enableHiveSupport().getOrCreate()
    try {
      args.map(arg => if (arg.endsWith(".sql")) Source.fromFile(arg).mkString else arg)
        .flatMap(_.split("\n").filterNot(_.trim.startsWith("--")).mkString("\n").split(";"))
        .map(_.trim).filter(_.nonEmpty)
        .foreach { statement =>
          val result = spark.sql(statement)
          if (result.columns.nonEmpty) result.show(1000, false)
        }
    } finally {
      spark.close()
    }
  }
}
