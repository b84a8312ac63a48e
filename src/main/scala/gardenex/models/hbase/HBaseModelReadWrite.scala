/*
 * Converts HBase schema, cell, row, filter and scanner models to and from JSON using Play JSON
 * combinators. Byte arrays travel as Base64 strings through BytesArrayFormat, so cells, rows and
 * cell or row sets all depend on it. Schema, cell and row models and the two set formats work in
 * both directions, while comparator, filter and scanner models are only written. Several implicit
 * vals look up earlier ones when built, so the order of their declarations matters.
 */
package gardenex.models.hbase

import org.apache.commons.codec.binary.Base64
import play.api.data.validation.ValidationError
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Mixing this trait into a class or object brings every format below into implicit scope for
 * Json.toJson, validate and as calls.
 */
trait HBaseModelReadWrite {
  /**
   * Only "name" is required; a missing name makes validation fail, while each other key missing
   * becomes None.
   */
  implicit val columnSchemaModelReads: Reads[ColumnSchemaModel] = (
    (JsPath \ "name").read[String] and
      (JsPath \ "BLOCKCACHE").readNullable[String] and
      (JsPath \ "BLOCKSIZE").readNullable[String] and
      (JsPath \ "BLOOMFILTER").readNullable[String] and
      (JsPath \ "COMPRESSION").readNullable[String] and
      (JsPath \ "IN_MEMORY").readNullable[String] and
      (JsPath \ "TTL").readNullable[String] and
      (JsPath \ "VERSIONS").readNullable[String]
    )(ColumnSchemaModel.apply _)

  implicit val columnSchemaModelWrites: Writes[ColumnSchemaModel] = (
    (JsPath \ "name").write[String] and
      (JsPath \ "BLOCKCACHE").writeNullable[String] and
      (JsPath \ "BLOCKSIZE").writeNullable[String] and
      (JsPath \ "BLOOMFILTER").writeNullable[String] and
      (JsPath \ "COMPRESSION").writeNullable[String] and
      (JsPath \ "IN_MEMORY").writeNullable[String] and
      (JsPath \ "TTL").writeNullable[String] and
      (JsPath \ "VERSIONS").writeNullable[String]
    )(unlift(ColumnSchemaModel.unapply))

  /**
   * ColumnSchema decoding uses columnSchemaModelReads, which must be declared above this line,
   * because trait vals are initialized in order and a later one would still be null here.
   */
  implicit val tableSchemaModelReads: Reads[TableSchemaModel] = (
    (JsPath \ "name").read[String] and
      (JsPath \ "ColumnSchema").readNullable[Array[ColumnSchemaModel]] and
      (JsPath \ "IS_META").readNullable[String] and
      (JsPath \ "IS_ROOT").readNullable[String] and
      (JsPath \ "READONLY").readNullable[String] and
      (JsPath \ "TTL").readNullable[String] and
      (JsPath \ "VERSIONS").readNullable[String] and
      (JsPath \ "COMPRESSION").readNullable[String]
    )(TableSchemaModel.apply _)

  implicit val tableSchemaModelWrites: Writes[TableSchemaModel] = (
    (JsPath \ "name").write[String] and
      (JsPath \ "ColumnSchema").writeNullable[Array[ColumnSchemaModel]] and
      (JsPath \ "IS_META").writeNullable[String] and
      (JsPath \ "IS_ROOT").writeNullable[String] and
      (JsPath \ "READONLY").writeNullable[String] and
      (JsPath \ "TTL").writeNullable[String] and
      (JsPath \ "VERSIONS").writeNullable[String] and
      (JsPath \ "COMPRESSION").writeNullable[String]
    )(unlift(TableSchemaModel.unapply))


  /**
   * Being an object, this format is built on first use, so vals declared above it can still rely
   * on it. For example, the bytes of "row1" are written as "cm93MQ==".
   */
  implicit object BytesArrayFormat extends Format[Array[Byte]] {
    override def writes(o: Array[Byte]): JsValue = {
      JsString(Base64.encodeBase64String(o))
    }

    override def reads(json: JsValue): JsResult[Array[Byte]] = {
      json match {
        case JsString(v) =>
          JsSuccess(Base64.decodeBase64(v.toString()))
        // Any JSON value other than a string, such as a number or an array, fails at the current
        // path with this error key.
        case _ => JsError(Seq(JsPath() -> Seq(ValidationError("validate.error.expected.jsstring"))))
      }
    }
  }

  /**
   * The cell value sits under the "$" key; both column and value are Base64 strings, and timestamp
   * may be absent.
   */
  implicit val cellModelReads: Reads[CellModel] = (
    (JsPath \ "column").read[Array[Byte]] and
      (JsPath \ "$").read[Array[Byte]] and
      (JsPath \ "timestamp").readNullable[Long]
    )(CellModel.apply _)

  implicit val cellModelWrites: Writes[CellModel] = (
    (JsPath \ "column").write[Array[Byte]] and
      (JsPath \  "$").write[Array[Byte]] and
      (JsPath \ "timestamp").writeNullable[Long]
    )(unlift(CellModel.unapply))

  /**
   * The row key is Base64 and "Cell" must be a list, each element decoded by cellModelReads.
   */
  implicit val rowModelReads: Reads[RowModel] = (
    (JsPath \ "key").read[Array[Byte]] and
      (JsPath \ "Cell").read[List[CellModel]]
    )(RowModel.apply _)

  implicit val rowModelWrites: Writes[RowModel] = (
    (JsPath \ "key").write[Array[Byte]] and
      (JsPath \ "Cell").write[List[CellModel]]
    )(unlift(RowModel.unapply))

  /**
   * No Reads exists for comparators, filters or scanners, so these models can be sent but not
   * parsed back.
   */
  implicit val byteArrayComparableModelWrites: Writes[ByteArrayComparableModel] = (
    (JsPath \ "type").write[String] and
      (JsPath \ "value").write[String] and
      (JsPath \ "op").writeNullable[String]
    )(unlift(ByteArrayComparableModel.unapply))

  // Nested filters refer back to this Writes, so it is resolved lazily
  implicit val filterModelWrites: Writes[FilterModel] = (
      (JsPath \ "type").write[String] and
      (JsPath \ "op").writeNullable[String] and
      (JsPath \ "comparator").writeNullable[ByteArrayComparableModel] and
      (JsPath \ "value").writeNullable[String] and
      (JsPath \ "filters").lazyWriteNullable[List[FilterModel]](Writes.traversableWrites[FilterModel](filterModelWrites)) and
      (JsPath \ "limit").writeNullable[Int] and
      (JsPath \ "offset").writeNullable[Int] and
      (JsPath \ "family").writeNullable[String] and
      (JsPath \ "qualifier").writeNullable[String] and
      (JsPath \ "ifMissing").writeNullable[Boolean] and
      (JsPath \ "latestVersion").writeNullable[Boolean] and
      (JsPath \ "minColumn").writeNullable[String] and
      (JsPath \ "minColumnInclusive").writeNullable[Boolean] and
      (JsPath \ "maxColumn").writeNullable[String] and
      (JsPath \ "maxColumnInclusive").writeNullable[Boolean] and
      (JsPath \ "dropDependentColumn").writeNullable[Boolean] and
      (JsPath \ "chance").writeNullable[Float] and
      (JsPath \ "prefixes").writeNullable[List[String]] and
      (JsPath \ "timestamps").writeNullable[List[Long]]
    )(unlift(FilterModel.unapply))

  /**
   * Start row, end row and each column name are Base64-encoded through BytesArrayFormat, and any
   * None field is left out of the output entirely.
   */
  implicit val scannerModelWrites: Writes[ScannerModel] = (
    (JsPath \ "startRow").writeNullable[Array[Byte]] and
      (JsPath \ "endRow").writeNullable[Array[Byte]] and
      (JsPath \ "columns").writeNullable[Array[Array[Byte]]] and
      (JsPath \ "batch").writeNullable[Int] and
      (JsPath \ "startTime").writeNullable[Long] and
      (JsPath \ "endTime").writeNullable[Long] and
      (JsPath \ "filter").writeNullable[String] and
      (JsPath \ "maxVersions").writeNullable[String]
    )(unlift(ScannerModel.unapply))

  implicit object CellSetModelFormat extends Format[CellSetModel] {
    override def reads(json: JsValue): JsResult[CellSetModel] = {
      // asOpt turns any failure inside the array, such as one cell with a missing column, into
      // None, so the caller only sees "No rows" and not the path of the bad field.
      val rows = (json \ "Row").asOpt[List[RowModel]]
      rows match {
        case Some(r) =>
          val cellSetModel = new CellSetModel(r)
          JsSuccess(cellSetModel)
        case None => JsError("No rows")
      }
    }

    override def writes(o: CellSetModel): JsValue = {
      // Produces {"Row":[...]}, with each row written by rowModelWrites.
      Json.obj("Row" -> o.rows)
    }
  }

  /**
   * Reads and writes the same {"Row":[...]} shape as CellSetModelFormat, so one JSON document can
   * be parsed as either type.
   */
  implicit object RowSetModelFormat extends Format[RowSetModel] {
    override def reads(json: JsValue): JsResult[RowSetModel] = {
      val rows = (json \ "Row").asOpt[List[RowModel]]
      rows match {
        case Some(r) =>
          val rowSetModel = new RowSetModel(r)
          JsSuccess(rowSetModel)
        case None => JsError("No rows")
      }
    }

    override def writes(o: RowSetModel): JsValue = {
      Json.obj("Row" -> o.rows)
    }
  }
}
