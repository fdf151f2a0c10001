-- RS3 schema for MariaDB / MySQL (idempotent).
-- One row per version of a directory: a folder (KIND 'D', version 1) or a configuration version
-- (KIND 'F' full, 'L' light) with its payload: the serialized Group and its configuration property list.
-- Folder paths end in '/', configuration paths do not; a user's home is '/user/'.
-- Paths compare case-sensitively (binary collation), as in Oracle.
CREATE TABLE IF NOT EXISTS RS3_DIRECTORY (
  ID                INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  OWNER             VARCHAR(100) NOT NULL,
  NAME              VARCHAR(255) NOT NULL,
  FULLPATH          VARCHAR(600) NOT NULL,
  VERSION           INT NOT NULL,
  KIND              CHAR(1) NOT NULL,
  VERSION_COMMENT   VARCHAR(4000),
  CREATION_DATE     DATETIME(3) NOT NULL,
  MODIFICATION_DATE DATETIME(3) NOT NULL,
  CONFIGURATION     LONGBLOB,
  CONFIG_PROPERTIES LONGBLOB,
  CONSTRAINT RS3_DIRECTORY_VERSION UNIQUE (OWNER, FULLPATH, VERSION),
  CONSTRAINT RS3_DIRECTORY_KIND CHECK (KIND IN ('D', 'F', 'L'))
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;
