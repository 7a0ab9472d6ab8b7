/*
 * Entry point: creating the application object runs the ranking job through Runner.run.
 */
package br.com.albetor.concatenacao

object RankingApp extends App {

    def validateArgs(args: Array[String]): String = {
      if (args.isEmpty) throw new RuntimeException("Please inform a valid execution mode(daily/monthly)!")
      ""
    }

  Runner.run()
}
