-- A small stand-in for the DuckCAD database (the older DUCK CAD tool's MySQL database), which is an outside
-- database that cannot be had. It is NOT DuckCAD's real schema: it is the plainest schema that MigrationUtilities
-- and DuckCadConfigChooserTree (the migration tool MigrationFrame) read, with a few sample configurations:
--   version    one row: the schema version ("1.14"; the tool accepts 1.13 and 1.14 only)
--   directory  the tree of folders and configurations: parent_id NULL = top level; content NULL = a folder,
--              else a configuration whose content is DUCK XML (the format of
--              src/main/resources/rcms/resourceservice/db/tools/parser/rs3Configuration.xsd; the migration
--              replaces its user and path by the RS3 user and the chosen RS3 folder and name).
-- Load it into a database of its own, e.g.: mysql -uroot duckcad < stubs/duckcad.sql (it replaces both tables).

DROP TABLE IF EXISTS directory;
DROP TABLE IF EXISTS version;

CREATE TABLE version (
  version VARCHAR(16) NOT NULL
);

CREATE TABLE directory (
  id        INT NOT NULL PRIMARY KEY,
  parent_id INT NULL REFERENCES directory (id),
  name      VARCHAR(255) NOT NULL,
  content   MEDIUMTEXT NULL
);

INSERT INTO version VALUES ('1.14');

INSERT INTO directory (id, parent_id, name, content) VALUES
(1, NULL, 'examples', NULL),
(2, NULL, 'subsystems', NULL),
(3, 2, 'tracker', NULL),
(4, 1, 'minimal', '<?xml version="1.0" encoding="UTF-8"?>
<Configuration user="duckcad" path="examples/minimal">
  <FunctionManager name="MinimalFM" hostname="localhost" port="8080"
      qualifiedResourceType="rcms.fm.resource.qualifiedresource.FunctionManager"
      sourceURL="http://localhost:8080/functionmanagers/MinimalFM.jar" className="rcms.fm.app.example.MinimalFM">
    <Property name="RUN_TYPE" type="string" value="test"/>
    <Service name="JobControl" hostname="localhost" port="39999" urn="/urn:xdaq-application:lid=10"
        qualifiedResourceType="rcms.fm.resource.qualifiedresource.JobControl"/>
  </FunctionManager>
  <Property name="description" type="string" value="A function manager and its job control"/>
</Configuration>
'),
(5, 1, 'evb', '<?xml version="1.0" encoding="UTF-8"?>
<Configuration user="duckcad" path="examples/evb">
  <FunctionManager name="EvbFM" hostname="localhost" port="8080"
      qualifiedResourceType="rcms.fm.resource.qualifiedresource.FunctionManager"
      sourceURL="http://localhost:8080/functionmanagers/EvbFM.jar" className="rcms.fm.app.example.EvbFM">
    <XdaqExecutive hostname="localhost" port="40000" urn="/urn:xdaq-application:lid=0"
        qualifiedResourceType="rcms.fm.resource.qualifiedresource.XdaqExecutive" instance="0"
        logURL="file:/tmp/evb.log" logLevel="INFO" pathToExecutive="/opt/xdaq/bin/xdaq.exe" unixUser="daq"
        environmentString="XDAQ_ROOT=/opt/xdaq">
      <EndPoint id="tcp1" hostname="localhost" port="41000" protocol="atcp" service="i2o" network="tcp1"/>
    </XdaqExecutive>
    <XdaqApplication id="evm" className="evb::EVM" hostname="localhost" port="40000"
        urn="/urn:xdaq-application:lid=50" qualifiedResourceType="rcms.fm.resource.qualifiedresource.XdaqApplication"
        instance="0" modulePath="lib/libevb.so" xdaqPath="/opt/xdaq">
      <Property name="fakeLumiSectionDuration" type="unsignedInt" value="20"/>
    </XdaqApplication>
    <XdaqApplication id="ru" className="evb::RU" hostname="localhost" port="40000"
        urn="/urn:xdaq-application:lid=51" qualifiedResourceType="rcms.fm.resource.qualifiedresource.XdaqApplication"
        instance="0" modulePath="lib/libevb.so" xdaqPath="/opt/xdaq">
      <Property name="inputSource" type="string" value="Local"/>
    </XdaqApplication>
  </FunctionManager>
  <I2oConnection source="evm" sourceEndPoint="tcp1" destination="ru" destinationEndPoint="tcp1"/>
  <Property name="description" type="string" value="An event builder"/>
</Configuration>
'),
(6, 3, 'local', '<?xml version="1.0" encoding="UTF-8"?>
<Configuration user="duckcad" path="subsystems/tracker/local">
  <FunctionManager name="TrackerFM" hostname="localhost" port="8080"
      qualifiedResourceType="rcms.fm.resource.qualifiedresource.FunctionManager"
      sourceURL="http://localhost:8080/functionmanagers/TrackerFM.jar" className="rcms.fm.app.example.TrackerFM">
    <XdaqExecutive hostname="localhost" port="40100" urn="/urn:xdaq-application:lid=0"
        qualifiedResourceType="rcms.fm.resource.qualifiedresource.XdaqExecutive" instance="1"/>
    <XdaqApplication className="tracker::Supervisor" hostname="localhost" port="40100"
        urn="/urn:xdaq-application:lid=30" qualifiedResourceType="rcms.fm.resource.qualifiedresource.XdaqApplication"
        instance="0" modulePath="lib/libtracker.so" xdaqPath="/opt/xdaq">
      <Property name="partition" type="string" value="TIB"/>
    </XdaqApplication>
    <GenericResource name="powerSupply" hostname="localhost" port="9000"
        qualifiedResourceType="rcms.fm.resource.qualifiedresource.GenericResource"/>
  </FunctionManager>
  <Property name="runKey" type="string" value="pedestals"/>
</Configuration>
');
