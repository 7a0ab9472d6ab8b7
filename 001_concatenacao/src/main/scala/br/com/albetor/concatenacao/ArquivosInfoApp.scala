/*
 * Entry point whose whole body is a call to Runner.run, which runs when the App object starts.
 */
package br.com.albetor.concatenacao

object ArquivosInfoApp extends App{

  Runner.run()

}
