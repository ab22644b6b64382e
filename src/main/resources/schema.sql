-- The entities the MRP reports read, a table each with only the columns the code selects or filters.
-- An entity's entry rows are in the table <entity>_entry, each linked to its header row by parentid.

CREATE TABLE mrp_caculate_log (id BIGINT PRIMARY KEY, number VARCHAR, runtype VARCHAR, calculatestatus VARCHAR,
    clearstatus VARCHAR, startdate TIMESTAMP, operatmodekey VARCHAR);

CREATE TABLE bos_org (id BIGINT PRIMARY KEY);

CREATE TABLE bd_material (id BIGINT PRIMARY KEY, baseunit BIGINT);

CREATE TABLE mrp_cps_detail (id BIGINT PRIMARY KEY, caculatelog VARCHAR, createtime TIMESTAMP);
CREATE TABLE mrp_cps_detail_entry (id BIGINT PRIMARY KEY, parentid BIGINT, requireorg BIGINT, demandbilltype VARCHAR,
    billid VARCHAR, billentryid VARCHAR, billno VARCHAR, billentryseq INT, llc VARCHAR, material BIGINT,
    supmaterial BIGINT, supmaterialattr VARCHAR, supconfigcode BIGINT, suptracknumber BIGINT, supplyauxpty BIGINT,
    configuredcode BIGINT, tracknumber BIGINT, demandauxpty BIGINT, demandqty DECIMAL(23,10), demanddate DATE,
    supplyqty DECIMAL(23,10), supplydate DATE, supplybilltype VARCHAR, supplybillno VARCHAR, supplybillentryseq INT,
    supplydetail VARCHAR, ishandle BOOLEAN, editreason VARCHAR);

CREATE TABLE mrp_cps_shortage (id BIGINT PRIMARY KEY, caculatelog VARCHAR);
CREATE TABLE mrp_cps_shortage_entry (id BIGINT PRIMARY KEY, parentid BIGINT, requireorg BIGINT, demandbilltype VARCHAR,
    billid VARCHAR, billentryid VARCHAR, billno VARCHAR, billentryseq INT, llc VARCHAR, material BIGINT,
    materialattr VARCHAR, configuredcode BIGINT, tracknumber BIGINT, demandauxpty BIGINT, srcdemandqty DECIMAL(23,10),
    demanddate DATE, adjustqty DECIMAL(23,10), supplyqty DECIMAL(23,10), supplydate DATE, supplybilltype VARCHAR,
    supplybillno VARCHAR, supplybillentryseq INT, supplydetail VARCHAR, ishandle BOOLEAN, editreason VARCHAR);

CREATE TABLE mrp_calcdetail (id BIGINT PRIMARY KEY, caculatelog VARCHAR);
CREATE TABLE mrp_calcdetail_entry (id BIGINT PRIMARY KEY, parentid BIGINT, material BIGINT, materialattr VARCHAR,
    supplydate DATE, origindemanddate DATE, supplybillf7 VARCHAR, demandbillf7 VARCHAR, supplybillno VARCHAR,
    billno VARCHAR, supplybillid VARCHAR, billid VARCHAR, supplybillentryseq INT, billentryseq INT, bomversion BIGINT,
    supplyqty DECIMAL(23,10), demandqty DECIMAL(23,10), supplyorg BIGINT, requireorg BIGINT, reqpriority VARCHAR,
    suppriority VARCHAR, supplybilltype VARCHAR, demandbilltype VARCHAR, exceptionnumber VARCHAR, billentryid VARCHAR,
    configuredcode BIGINT, tracknumber BIGINT, suptracknumber BIGINT, demandproject BIGINT, supplyproject BIGINT,
    demandauxpty BIGINT, supplyauxpty BIGINT, supplybillentryid VARCHAR);

-- A material's aux property: its value rows, whose names in the order of their ids make its display text.
CREATE TABLE bd_auxproperty (id BIGINT PRIMARY KEY);
CREATE TABLE bd_auxproperty_entry (id BIGINT PRIMARY KEY, parentid BIGINT, name VARCHAR);
