package br.com.albetor.concatenacao.service

import java.nio.file.{Files, Paths}

import org.junit.Assert.assertEquals
import org.junit.Test

class HdfsServiceTest {

  @Test
  def countsOnlyTheFolderOwnFilesAndAnEmptyFolderGivesZero(): Unit = {
    val hdfs = HdfsService("file:///")
    val table = Files.createTempDirectory(Paths.get("target"), "table")
    Files.write(table.resolve("part-0"), new Array[Byte](8))
    Files.write(Files.createDirectories(table.resolve("p=1")).resolve("part-0"), new Array[Byte](100))
    val empty = Files.createDirectories(table.resolve("p=2")).toString

    // The 100-byte file under p=1 is left out: 8 bytes in 1 file give total 8, count 1, average 8.
    assertEquals(Seq(8L, 1L, 8L), Seq(hdfs.getPathTotalSize(table.toString), hdfs.getPathNumberOfFiles(table.toString),
      hdfs.getPathAvgFileSize(table.toString)))
    assertEquals(Seq(0L, 0L, 0L, 0L), Seq(hdfs.getPathTotalSize(empty), hdfs.getPathNumberOfFiles(empty),
      hdfs.getPathAvgFileSize(empty), hdfs.getPathAvgBlockSize(empty)))
  }
}
