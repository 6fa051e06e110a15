/*
 * Builds SQL text from lists of column names: comma lists, prefixed aliases, a json_tuple lateral
 * view, quoted key/value pairs and STRING column declarations. Each method appends every item
 * followed by ", " and then cuts off the last separator.
 */
package com.elvano.mob.poi

object PoiStrUtil {

  def seq2strForm1(seq: Seq[String]): String = {

    if (seq == null || seq.isEmpty) {

      ""
    } else {

      val sb = new StringBuilder
      val separator = ", "
      seq foreach (col => sb.append(col).append(separator))
      // For Seq("a","b") the buffer holds "a, b, ", and dropping two characters gives "a, b".
      sb.substring(0, sb.length - separator.length)
    }

  }

  def seq2strForm2(seq: Seq[String], prefix: String): String = {

    if (seq == null || seq.isEmpty) {

      ""
    } else {

      val sb = new StringBuilder
      val separator = ", "
      // With prefix "t", column "id" becomes "t.id AS id".
      seq foreach (col => sb.append(prefix).append(".").append(col).append(" AS ").append(col).append(separator))
      sb.substring(0, sb.length - separator.length)
    }

  }

  def seq2strForm3(seq: Seq[String], infoField: String, prefix: String): String = {

    if (seq == null || seq.isEmpty) {

      ""
    } else {

      val sb1 = new StringBuilder
      val sb2 = new StringBuilder
      val separator = ", "
      seq foreach { col =>
        sb1.append("'").append(col).append("'").append(separator)
        sb2.append(col).append(separator)
      }

      // For infoField "info", prefix "p" and Seq("x") this yields "lateral view json_tuple(info,
      // 'x') p as  x".
      s"lateral view json_tuple(${infoField}, ${sb1.substring(0, sb1.length - separator.length)}) $prefix as  ${sb2.substring(0, sb2.length - separator.length)}"
    }

  }

  def seq2MapStr(seq: Seq[String]): String = {
    // Null is not handled here, and an empty seq returns two empty quoted literals.
    if (seq.isEmpty) {

      "'',''"
    } else {

      val separator = ", "
      val sb = new StringBuilder
      seq.foreach { s =>
        // Each name s gives "'s',  CAST(s AS STRING) ", so the output alternates keys and values.
        sb.append("'").append(s).append("'").append(separator).append(" CAST(").append(s).append(" AS STRING) ").append(separator)
      }
      sb.substring(0, sb.length - separator.length)
    }

  }

  def seq2strForm4(seq: Seq[String]): String = {
    if (seq.isEmpty) {

      "'',''"
    } else {

      val separator = ", "
      val sb = new StringBuilder
      seq.foreach { col =>
        // Seq("a","b") gives "a STRING, b STRING".
        sb.append(col).append(" STRING").append(separator)
      }
      sb.substring(0, sb.length - separator.length)

    }

  }

}
