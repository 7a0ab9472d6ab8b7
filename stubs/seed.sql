-- Stand-in for the cluster's data, run by stubs.SparkSqlShell from the repository root (README.md).
-- metastore: the mirror of the Hive metastore tables dbs, tbls, partitions and sds that part 001 reads;
-- its locations are the files under stubs/data/lake, relative to the repository root.
-- sdg: the schema both programs write to, with consumo_dados, the access counts part 002 reads.
CREATE DATABASE IF NOT EXISTS metastore;
CREATE DATABASE IF NOT EXISTS sdg;

DROP TABLE IF EXISTS metastore.dbs;
CREATE TABLE metastore.dbs (db_id BIGINT, name STRING) USING parquet;
INSERT INTO metastore.dbs VALUES (1, 'vendas'), (2, 'rh');

-- pedidos has two partitions; clientes and funcionarios have none.
DROP TABLE IF EXISTS metastore.tbls;
CREATE TABLE metastore.tbls (tbl_id BIGINT, db_id BIGINT, sd_id BIGINT, tbl_name STRING, create_time INT) USING parquet;
INSERT INTO metastore.tbls VALUES
  (10, 1, 100, 'pedidos', 1772323200),
  (11, 1, 110, 'clientes', 1764547200),
  (20, 2, 200, 'funcionarios', 1780272000);

DROP TABLE IF EXISTS metastore.partitions;
CREATE TABLE metastore.partitions (part_id BIGINT, part_name STRING, tbl_id BIGINT, sd_id BIGINT, create_time INT) USING parquet;
INSERT INTO metastore.partitions VALUES
  (1, 'dt=2026-11-01', 10, 101, 1793491200),
  (2, 'dt=2026-11-02', 10, 102, 1793577600);

DROP TABLE IF EXISTS metastore.sds;
CREATE TABLE metastore.sds (sd_id BIGINT, input_format STRING, output_format STRING, location STRING) USING parquet;
INSERT INTO metastore.sds VALUES
  (100, 'org.apache.hadoop.mapred.TextInputFormat', 'org.apache.hadoop.hive.ql.io.HiveIgnoreKeyTextOutputFormat', 'stubs/data/lake/vendas/pedidos'),
  (101, 'org.apache.hadoop.mapred.TextInputFormat', 'org.apache.hadoop.hive.ql.io.HiveIgnoreKeyTextOutputFormat', 'stubs/data/lake/vendas/pedidos/dt=2026-11-01'),
  (102, 'org.apache.hadoop.mapred.TextInputFormat', 'org.apache.hadoop.hive.ql.io.HiveIgnoreKeyTextOutputFormat', 'stubs/data/lake/vendas/pedidos/dt=2026-11-02'),
  (110, 'org.apache.hadoop.mapred.TextInputFormat', 'org.apache.hadoop.hive.ql.io.HiveIgnoreKeyTextOutputFormat', 'stubs/data/lake/vendas/clientes'),
  (200, 'org.apache.hadoop.mapred.TextInputFormat', 'org.apache.hadoop.hive.ql.io.HiveIgnoreKeyTextOutputFormat', 'stubs/data/lake/rh/funcionarios');

-- clientes has no access row.
DROP TABLE IF EXISTS sdg.consumo_dados;
CREATE TABLE sdg.consumo_dados (bancodedados STRING, tabela STRING, recurso STRING, qacessosservico BIGINT,
  qacessosusuario BIGINT, qacessossistema BIGINT, qacessototal BIGINT, operacao STRING, dataingestao STRING) USING parquet;
INSERT INTO sdg.consumo_dados VALUES
  ('vendas', 'pedidos', 'hive', 30, 60, 150, 240, 'SELECT', '2026-12-01'),
  ('rh', 'funcionarios', 'impala', 2, 20, 10, 32, 'SELECT', '2026-12-01');
