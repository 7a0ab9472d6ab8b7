/*
 * Opens one Hadoop FileSystem from a URI and answers metadata questions about a path. Owner, group
 * and permissions come straight from getFileStatus, while total size, file count and averages all
 * go through getPathFiles, which lists the path's direct entries and keeps the file entries.
 */
package br.com.albetor.concatenacao.service

import java.net.URI

import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs._

class HdfsService(hdfsUri: String) {

  /**
   * Built during construction, so an unreachable or malformed URI fails when the service is
   * created, rethrown as RuntimeException.
   */
  val fs = getFs()

  private def getFs(): FileSystem = {

    val conf = new Configuration()
    conf.set("fs.defaultFS", hdfsUri)

    try {
      FileSystem.get(URI.create(hdfsUri), conf)
    } catch {
      case ex: Exception => throw new RuntimeException(s"Exception: $ex")
    }
  }

  // Collects entries until the iterator ends or the first non-file entry is met
  @scala.annotation.tailrec
  private def listFileRecursive(iterator: RemoteIterator[LocatedFileStatus], fileList: List[LocatedFileStatus]): List[LocatedFileStatus] = {
    if (iterator.hasNext()) {
      val file = iterator.next()
      if (file.isFile)
        // Prepending reverses listing order, which the callers ignore since they only sum or
        // count.
        listFileRecursive(iterator, file :: fileList)
      else
        fileList
    } else {
      fileList
    }
  }

  private def getPathFiles(path: String): List[LocatedFileStatus] = {
    // Passing false lists only the path's own level, never subdirectories.
    val iterator = fs.listFiles(new Path(path), false)
    listFileRecursive(iterator, List.empty)
  }

  def getPathTotalSize(path: String): Long = {
    val files = getPathFiles(path)
    files.map(_.getLen()).sum
  }

  def getPathNumberOfFiles(dir: String): Long = {
    val files = getPathFiles(dir)
    files.size
  }

  def getPathOwner(path: String): String = {
    fs.getFileStatus(new Path(path)).getOwner
  }

  def getPathGroup(path: String): String = {
    fs.getFileStatus(new Path(path)).getGroup
  }

  def getPathPermissions(path: String): Map[String, String] = {
    val permission = fs.getFileStatus(new Path(path)).getPermission()
    // Yields enum names such as READ_WRITE or NONE.
    Map("user" -> permission.getUserAction.name(),
      "group"-> permission.getGroupAction.name(),
      "other"-> permission.getOtherAction.name())
  }

  def getPathAvgBlockSize(path: String): Long = {
    val files = getPathFiles(path)
    // An empty listing sums to 0, avoiding division by zero; otherwise integer division truncates,
    // e.g. 128+128+64=320 over 3 files gives 106.
    if (files.size != 0) (files.map(_.getBlockSize).sum) / files.size else files.map(_.getBlockSize).sum
  }

  def getPathAvgFileSize(path: String): Long = {
    val files = getPathFiles(path)
    if (files.size != 0) (files.map(_.getLen).sum) / files.size else files.map(_.getLen).sum
  }
}

object HdfsService{
  def apply(hdfsUri: String): HdfsService = new HdfsService(hdfsUri)
}
