/*
 * Names the consumo_dados table and its columns as string constants, giving callers one place to
 * spell them.
 */
package br.com.albetor.concatenacao.model

object ConsumoDados {

  val Table = "consumo_dados"
  val ColBancoDeDados = "bancodedados"
  val ColTabela = "tabela"
  val ColRecurso = "recurso"
  val ColQAcessosServico = "qacessosservico"
  val ColQAcessosUsuario = "qacessosusuario"
  val ColQAcessosSistema = "qacessossistema"
  val ColQAcessoTotal = "qacessototal"
  val ColOperacao = "operacao"
  val ColDataIngestao = "dataingestao"

}
