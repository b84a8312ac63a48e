/*
 * Immutable data shapes for HBase table schemas, scanners, filters and row/cell payloads, with no
 * behaviour of their own. Optional attributes default to None, so a value can be built from only
 * the fields it needs. Models nest: a table schema holds column schemas, a filter holds a
 * comparator and child filters, and row and cell sets hold rows that hold cells. Because several
 * fields are Arrays, the generated equals and hashCode compare those fields by reference, so two
 * models with equal bytes in fresh arrays are not equal.
 */
package gardenex.models.hbase

/**
 * Only name is required. Every other attribute stays a raw string and is not parsed or checked
 * here, so a size or TTL is carried exactly as it was given.
 */
case class ColumnSchemaModel(
                        name: String,
                        blockCache: Option[String] = None, // BLOCKCACHE
                        blockSize: Option[String] = None, // BLOCKSIZE
                        bloomFilter: Option[String] = None, // BLOOMFILTER
                        compression: Option[String] = None, // COMPRESSION
                        inMemory: Option[String] = None, // IN_MEMORY
                        ttl: Option[String] = None, // TTL
                        versions: Option[String] = None // VERSIONS
                        )

/**
 * The columns field is None when no column schemas are given, which is a different value from Some
 * of an empty array.
 */
case class TableSchemaModel(
                            name: String,
                            columns: Option[Array[ColumnSchemaModel]] = None, // ColumnSchema
                            isMeta: Option[String] = None, // IS_META
                            isRoot: Option[String] = None, // IS_ROOT
                            readOnly: Option[String] = None, // READONLY
                            ttl: Option[String] = None, // TTL
                            versions: Option[String] = None, // VERSIONS
                            compression: Option[String] = None // COMPRESSION
                            )


/**
 * Row bounds and column names are raw bytes, while filter and maxVersions stay strings, so turning
 * them into structured values happens elsewhere.
 */
case class ScannerModel(
                        startRow: Option[Array[Byte]] = None,
                        endRow: Option[Array[Byte]] = None,
                        columns: Option[Array[Array[Byte]]] = None, // list of column names
                        batch: Option[Int] = None,
                        startTime: Option[Long] = None,
                        endTime: Option[Long] = None,
                        filter: Option[String] = None,
                        maxVersions: Option[String] = None
                        )

/**
 * Backtick quoting lets the field be named with the reserved word type.
 */
case class ByteArrayComparableModel(
                                    `type`: String, // comparator type, e.g. BinaryComparator, BinaryPrefixComparator
                                    value: String, // The value with which to compare.
                                    op: Option[String] = None // e.g. EQUAL, NOT_EQUAL
                                    )

/**
 * One flat class covers many filter kinds, each using a subset of fields. Nothing here ties the
 * set fields to the type string. Composite filters recurse through filters, so a tree is built by
 * nesting FilterModel values in that list.
 */
case class FilterModel(
                       `type`: String, // filter type
                       op: Option[String] = None, // e.g. EQUAL, NOT_EQUAL
                       comparator: Option[ByteArrayComparableModel] = None,

                       value: Option[String] = None,
                       filters: Option[List[FilterModel]] = None, // nested filters

                       // PageFilter
                       limit: Option[Int] = None,

                       // ColumnPaginationFilter
                       offset: Option[Int] = None,

                       // SingleColumnValueExcludeFilter, SingleColumnValueFilter
                       family: Option[String] = None,
                       qualifier: Option[String] = None,
                       ifMissing: Option[Boolean] = None,

                       latestVersion: Option[Boolean] = None,
                       // ColumnRangeFilter
                       minColumn: Option[String] = None,
                       minColumnInclusive: Option[Boolean] = None,
                       maxColumn: Option[String] = None,
                       maxColumnInclusive: Option[Boolean] = None,
                       // DependentColumnFilter
                       dropDependentColumn: Option[Boolean] = None,
                       // RandomRowFilter
                       chance: Option[Float] = None,

                       // MultipleColumnPrefixFilter
                       prefixes: Option[List[String]] = None,

                       // TimestampsFilter
                       timestamps: Option[List[Long]] = None
                       )

/**
 * A timestamp of None means the cell carries no explicit time.
 */
case class CellModel(
                       column: Array[Byte],
                       value: Array[Byte],
                      timestamp: Option[Long] = None
                      )
case class RowModel(
                     key: Array[Byte],
                     cells: List[CellModel]
                   )
/**
 * Same shape as RowSetModel, but a separate type, so one is not accepted where the other is
 * expected.
 */
case class CellSetModel(
                         rows: List[RowModel]
                       )

case class RowSetModel(
                        rows: List[RowModel]
                      )
