-- Host sample data: the platform's tables (one per entity; entry fields and reference paths as quoted columns).
DROP TABLE IF EXISTS bd_org, perm_userorg, bos_user, bos_adminorg, bos_billtype, conm_prop, conm_type, bd_supplier, bd_customer,
  bd_material, bd_materialpurchaseinfo, bd_materialsalinfo, bd_measureunit, bd_measureunitconv, bd_currency, bd_operatorgroup,
  bd_operator, bd_project, conm_purcontract, conm_salcontract, conm_pursupagrt, conm_purendagrt, conm_salsupagrt, conm_salendagrt,
  pm_purorderbill, im_purinbill, ap_busbill, ap_finapbill, bea_stc_log, bea_mapping, bea_chain;

CREATE TABLE bd_org(id BIGINT PRIMARY KEY, number VARCHAR, name VARCHAR);
INSERT INTO bd_org VALUES (1, 'ORG-01', '总部'), (2, 'ORG-02', '华东公司'), (3, 'ORG-03', '华南公司');
CREATE TABLE perm_userorg(userid BIGINT, orgid BIGINT, viewtype VARCHAR);
INSERT INTO perm_userorg VALUES (1, 1, 'purchase'), (1, 2, 'purchase'), (1, 1, 'sale'), (1, 3, 'sale'), (3, 1, 'sale'), (3, 3, 'sale');
CREATE TABLE bos_user(id BIGINT PRIMARY KEY, number VARCHAR, name VARCHAR);
INSERT INTO bos_user VALUES (1, 'U-01', '管理员'), (2, 'U-02', '访客'), (3, 'U-03', '销售员');
CREATE TABLE bos_adminorg(id BIGINT PRIMARY KEY, number VARCHAR, name VARCHAR, useorg BIGINT);
INSERT INTO bos_adminorg VALUES (1101, 'DEP-01', '采购部', 1), (1102, 'DEP-02', '销售部', 1);
CREATE TABLE bos_billtype(id BIGINT PRIMARY KEY, number VARCHAR, name VARCHAR);
INSERT INTO bos_billtype VALUES (1201, 'conm_purcontract_BT_S', '标准采购合同'), (1202, 'conm_salcontract_BT_S', '标准销售合同');
CREATE TABLE conm_prop(id BIGINT PRIMARY KEY, number VARCHAR, name VARCHAR);
INSERT INTO conm_prop VALUES (1301, 'CP-01', '普通合同');
CREATE TABLE conm_type(id BIGINT PRIMARY KEY, number VARCHAR, name VARCHAR, useorg BIGINT);
INSERT INTO conm_type VALUES (601, 'PT-01', '采购合同', 1), (602, 'PT-02', '框架采购合同', 1), (611, 'ST-01', '销售合同', 1);
CREATE TABLE bd_supplier(id BIGINT PRIMARY KEY, number VARCHAR, name VARCHAR, masterid BIGINT, useorg BIGINT);
INSERT INTO bd_supplier VALUES (101, 'SUP-001', '华光五金', 101, 1), (102, 'SUP-002', '东方钢铁', 102, 1), (103, 'SUP-003', '南方线缆', 103, 2);
CREATE TABLE bd_customer(id BIGINT PRIMARY KEY, number VARCHAR, name VARCHAR, masterid BIGINT, useorg BIGINT, blockedorder VARCHAR, bizfunction VARCHAR);
INSERT INTO bd_customer VALUES (201, 'CUS-001', '星河机电', 201, 1, '0', ',1,2,'), (202, 'CUS-002', '北辰建材', 202, 1, '1', ',1,'),
  (203, 'CUS-003', '海湾贸易', 203, 3, '0', ',2,');
CREATE TABLE bd_material(id BIGINT PRIMARY KEY, number VARCHAR, name VARCHAR, masterid BIGINT, modelnum VARCHAR, useorg BIGINT);
INSERT INTO bd_material VALUES (301, 'MAT-001', '螺栓', 301, 'M8x30', 1), (302, 'MAT-002', '钢板', 302, 'Q235', 1), (303, 'MAT-003', '电缆', 303, 'YJV-3x4', 2);
CREATE TABLE bd_materialpurchaseinfo(id BIGINT PRIMARY KEY, number VARCHAR, name VARCHAR, masterid BIGINT, useorg BIGINT);
INSERT INTO bd_materialpurchaseinfo VALUES (311, 'MAT-001', '螺栓', 301, 1), (312, 'MAT-002', '钢板', 302, 1), (313, 'MAT-003', '电缆', 303, 2);
CREATE TABLE bd_materialsalinfo(id BIGINT PRIMARY KEY, number VARCHAR, name VARCHAR, masterid BIGINT, useorg BIGINT);
INSERT INTO bd_materialsalinfo VALUES (321, 'MAT-001', '螺栓', 301, 1), (322, 'MAT-002', '钢板', 302, 3);
CREATE TABLE bd_measureunit(id BIGINT PRIMARY KEY, number VARCHAR, name VARCHAR);
INSERT INTO bd_measureunit VALUES (401, 'PCS', '个'), (402, 'BOX', '箱'), (403, 'KG', '千克'), (404, 'T', '吨');
CREATE TABLE bd_measureunitconv(id BIGINT PRIMARY KEY, material BIGINT, srcunit BIGINT, desunit BIGINT, numerator INT, denominator INT);
INSERT INTO bd_measureunitconv VALUES (451, 301, 401, 402, 1, 10);
CREATE TABLE bd_currency(id BIGINT PRIMARY KEY, number VARCHAR, name VARCHAR, priceprecision INT, amtprecision INT);
INSERT INTO bd_currency VALUES (501, 'CNY', '人民币', 4, 2), (502, 'JPY', '日元', 2, 0);
CREATE TABLE bd_operatorgroup(id BIGINT PRIMARY KEY, number VARCHAR, name VARCHAR, useorg BIGINT, operatorgrouptype VARCHAR);
INSERT INTO bd_operatorgroup VALUES (701, 'CGZ-01', '采购一组', 1, 'CGZ'), (702, 'XSZ-01', '销售一组', 1, 'XSZ'), (703, 'CGZ-02', '采购二组', 2, 'CGZ');
CREATE TABLE bd_operator(id BIGINT PRIMARY KEY, operatornumber VARCHAR, operatorname VARCHAR, operatorgrpid BIGINT, useorg BIGINT);
INSERT INTO bd_operator VALUES (801, 'OP-01', '张三', 701, 1), (802, 'OP-01', '张三', 702, 1), (803, 'OP-02', '李四', 701, 1), (804, 'OP-03', '王五', 703, 2);
CREATE TABLE bd_project(id BIGINT PRIMARY KEY, number VARCHAR, name VARCHAR, useorg BIGINT);
INSERT INTO bd_project VALUES (901, 'PRJ-01', '厂房改造', 1), (902, 'PRJ-02', '线路升级', 2);

CREATE TABLE conm_purcontract(id BIGINT, billno VARCHAR, billname VARCHAR, org BIGINT, supplier BIGINT, type BIGINT, billtype BIGINT,
  contparties BIGINT, conmprop BIGINT, billstatus VARCHAR, validstatus VARCHAR, reviewstatus VARCHAR, signstatus VARCHAR,
  changestatus VARCHAR, freezestatus VARCHAR, cancelstatus VARCHAR, closestatus VARCHAR, terminatestatus VARCHAR, biztime TIMESTAMP,
  dept BIGINT, operatorgroup BIGINT, operator BIGINT, settlecurrency BIGINT, exchangetype BIGINT, exchangerate DECIMAL(23,10),
  totalamount DECIMAL(23,10), totaltaxamount DECIMAL(23,10), totalallamount DECIMAL(23,10), paidallamount DECIMAL(23,10),
  "billentry.id" BIGINT, "billentry.material.masterid.id" BIGINT, "billentry.materialname" VARCHAR, "billentry.material.masterid.modelnum" VARCHAR,
  "billentry.unit" BIGINT, "billentry.baseunit" BIGINT, "billentry.qty" DECIMAL(23,10), "billentry.baseqty" DECIMAL(23,10),
  "billentry.price" DECIMAL(23,10), "billentry.priceandtax" DECIMAL(23,10), "billentry.amountandtax" DECIMAL(23,10),
  "billentry.payablepriceqty" DECIMAL(23,10), "billentry.payablebaseqty" DECIMAL(23,10), "billentry.payableamount" DECIMAL(23,10),
  "billentry.entryreqorg" BIGINT, "billentry.entryinvorg" BIGINT, "billentry.entrysettleorg" BIGINT,
  "billentry.rowclosestatus" VARCHAR, "billentry.rowterminatestatus" VARCHAR);
INSERT INTO conm_purcontract VALUES
  (1001, 'PC-001', '螺栓钢板年度采购', 1, 101, 601, 1201, 1, 1301, 'C', 'B', 'C', 'B', 'A', 'A', 'A', 'A', 'A', '2026-03-10 00:00:00',
   1101, 701, 801, 501, NULL, 1, 6000, 780, 6780, 1000,
   10011, 301, '螺栓', 'M8x30', 402, 401, 20, 0, 100, 113, 2260, 0, 0, 0, 1, 1, 1, 'A', 'A'),
  (1001, 'PC-001', '螺栓钢板年度采购', 1, 101, 601, 1201, 1, 1301, 'C', 'B', 'C', 'B', 'A', 'A', 'A', 'A', 'A', '2026-03-10 00:00:00',
   1101, 701, 801, 501, NULL, 1, 6000, 780, 6780, 1000,
   10012, 302, '钢板', 'Q235', 403, 403, 500, 500, 8, 9.04, 4520, 300, 300, 2712, 1, 1, 1, 'A', 'A'),
  (1002, 'PC-002', '进口钢板采购', 1, 102, 602, 1201, 1, 1301, 'C', 'B', 'C', 'B', 'A', 'A', 'A', 'A', 'A', '2026-04-15 00:00:00',
   1101, 701, 803, 502, NULL, 0.05, 18289, 2378, 20667, 0,
   10021, 302, '钢板', 'Q235', 404, 403, 2, 2000, 9144.5133, 10333.3, 20667, 0, 0, 0, 1, 1, 1, 'A', 'A'),
  (1003, 'PC-003', '螺栓补充采购', 1, 101, 601, 1201, 1, 1301, 'C', 'A', 'C', 'A', 'A', 'A', 'A', 'A', 'A', '2026-05-20 00:00:00',
   1101, 701, 801, 501, NULL, 1, 500, 65, 565, 0,
   10031, 301, '螺栓', 'M8x30', 401, 401, 50, 50, 10, 11.3, 565, 0, 0, 0, 1, 1, 1, 'A', 'A'),
  (1004, 'PC-004', '电缆采购', 2, 103, 601, 1201, 2, 1301, 'C', 'B', 'C', 'B', 'A', 'A', 'A', 'A', 'A', '2026-02-01 00:00:00',
   1101, 703, 804, 501, NULL, 1, 2000, 260, 2260, 0,
   10041, 303, '电缆', 'YJV-3x4', 403, 403, 100, 100, 20, 22.6, 2260, 0, 0, 0, 2, 2, 2, 'A', 'A');

CREATE TABLE conm_salcontract(id BIGINT, billno VARCHAR, billname VARCHAR, org BIGINT, customer BIGINT, type BIGINT, billtype BIGINT,
  contparties BIGINT, conmprop BIGINT, billstatus VARCHAR, validstatus VARCHAR, reviewstatus VARCHAR, signstatus VARCHAR,
  filingstatus VARCHAR, changestatus VARCHAR, freezestatus VARCHAR, cancelstatus VARCHAR, closestatus VARCHAR, terminatestatus VARCHAR,
  biztime TIMESTAMP, dept BIGINT, operatorgroup BIGINT, operator BIGINT, settlecurrency BIGINT, exchangerate DECIMAL(23,10),
  totalamount DECIMAL(23,10), totaltaxamount DECIMAL(23,10), totalallamount DECIMAL(23,10), receiptallamount DECIMAL(23,10),
  "billentry.id" BIGINT, "billentry.material.masterid.id" BIGINT, "billentry.materialname" VARCHAR, "billentry.unit" BIGINT,
  "billentry.qty" DECIMAL(23,10), "billentry.priceandtax" DECIMAL(23,10), "billentry.amountandtax" DECIMAL(23,10),
  "billentry.entryinvorg" BIGINT, "billentry.entrysettleorg" BIGINT, "billentry.rowclosestatus" VARCHAR, "billentry.rowterminatestatus" VARCHAR);
INSERT INTO conm_salcontract VALUES
  (9001, 'SC-001', '螺栓钢板销售', 1, 201, 611, 1202, 1, 1301, 'C', 'B', 'C', 'B', 'A', 'A', 'A', 'A', 'A', 'A', '2026-03-05 00:00:00',
   1102, 702, 802, 501, 1, 2500, 325, 2825, 500, 90011, 301, '螺栓', 401, 100, 11.3, 1130, 1, 1, 'A', 'A'),
  (9001, 'SC-001', '螺栓钢板销售', 1, 201, 611, 1202, 1, 1301, 'C', 'B', 'C', 'B', 'A', 'A', 'A', 'A', 'A', 'A', '2026-03-05 00:00:00',
   1102, 702, 802, 501, 1, 2500, 325, 2825, 500, 90012, 302, '钢板', 403, 150, 11.3, 1695, 1, 1, 'A', 'A'),
  (9002, 'SC-002', '华南钢板销售', 3, 203, 611, 1202, 3, 1301, 'C', 'C', 'C', 'B', 'B', 'A', 'A', 'A', 'B', 'A', '2026-05-08 00:00:00',
   1102, 702, 802, 502, 0.05, 80000, 10400, 90400, 0, 90021, 302, '钢板', 403, 8000, 11.3, 90400, 3, 3, 'B', 'A');

CREATE TABLE conm_pursupagrt(id BIGINT PRIMARY KEY, billno VARCHAR, billname VARCHAR, org BIGINT, type BIGINT, contparties BIGINT,
  supplier BIGINT, biztime TIMESTAMP, biztimeend TIMESTAMP, billstatus VARCHAR, validstatus VARCHAR, reviewstatus VARCHAR,
  signstatus VARCHAR, filingstatus VARCHAR, creator BIGINT, createtime TIMESTAMP, srccontractnum VARCHAR, srccontractname VARCHAR);
INSERT INTO conm_pursupagrt VALUES
  (8001, 'PSA-001', '补充协议一（调价）', 1, 601, 1, 101, '2026-04-01 00:00:00', '2026-12-31 00:00:00', 'C', 'B', 'C', 'B', 'A', 1, '2026-03-28 09:00:00', 'PC-001', '螺栓钢板年度采购'),
  (8002, 'PSA-002', '补充协议二（交期）', 1, 601, 1, 101, '2026-04-01 00:00:00', '2026-12-31 00:00:00', 'C', 'B', 'C', 'B', 'A', 1, '2026-03-29 09:00:00', 'PC-001', '螺栓钢板年度采购'),
  (8003, 'PSA-003', '补充协议三（包装）', 1, 601, 1, 101, '2026-03-20 00:00:00', '2026-12-31 00:00:00', 'C', 'B', 'C', 'B', 'A', 1, '2026-03-18 09:00:00', 'PC-001', '螺栓钢板年度采购');
CREATE TABLE conm_purendagrt AS SELECT * FROM conm_pursupagrt WHERE 1 = 0;
INSERT INTO conm_purendagrt VALUES
  (8101, 'PEA-001', '终止协议（钢板行）', 1, 601, 1, 101, '2026-06-01 00:00:00', '2026-06-01 00:00:00', 'C', 'B', 'C', 'B', 'A', 1, '2026-05-30 10:00:00', 'PC-001', '螺栓钢板年度采购'),
  (8102, 'PEA-002', '终止协议', 1, 602, 1, 102, '2026-06-10 00:00:00', '2026-06-10 00:00:00', 'C', 'B', 'C', 'B', 'A', 1, '2026-06-09 10:00:00', 'PC-002', '进口钢板采购');
CREATE TABLE conm_salsupagrt(id BIGINT PRIMARY KEY, billno VARCHAR, billname VARCHAR, org BIGINT, type BIGINT, contparties BIGINT,
  customer BIGINT, biztime TIMESTAMP, biztimeend TIMESTAMP, billstatus VARCHAR, validstatus VARCHAR, reviewstatus VARCHAR,
  signstatus VARCHAR, filingstatus VARCHAR, creator BIGINT, createtime TIMESTAMP, srccontractnum VARCHAR, srccontractname VARCHAR);
INSERT INTO conm_salsupagrt VALUES
  (8201, 'SSA-001', '销售补充协议一', 1, 611, 1, 201, '2026-04-02 00:00:00', '2026-12-31 00:00:00', 'C', 'B', 'C', 'B', 'A', 1, '2026-04-01 09:00:00', 'SC-001', '螺栓钢板销售'),
  (8202, 'SSA-002', '销售补充协议二', 1, 611, 1, 201, '2026-04-02 00:00:00', '2026-12-31 00:00:00', 'C', 'B', 'C', 'B', 'A', 1, '2026-04-01 10:00:00', 'SC-001', '螺栓钢板销售');
CREATE TABLE conm_salendagrt AS SELECT * FROM conm_salsupagrt WHERE 1 = 0;
INSERT INTO conm_salendagrt VALUES
  (8301, 'SEA-001', '销售终止协议', 1, 611, 1, 201, '2026-07-01 00:00:00', '2026-07-01 00:00:00', 'C', 'B', 'C', 'B', 'A', 1, '2026-06-30 10:00:00', 'SC-001', '螺栓钢板销售');

CREATE TABLE pm_purorderbill(id BIGINT, billno VARCHAR, billstatus VARCHAR, isvirtualbill BOOLEAN, istax BOOLEAN, currency BIGINT,
  settlecurrency BIGINT, exchangetype BIGINT, exchangerate DECIMAL(23,10), "billentry.id" BIGINT, "billentry.conbillid" BIGINT,
  "billentry.conbillentryid" BIGINT, "billentry.qty" DECIMAL(23,10), "billentry.baseqty" DECIMAL(23,10), "billentry.price" DECIMAL(23,10),
  "billentry.priceandtax" DECIMAL(23,10), "billentry.taxrate" DECIMAL(23,10), "billentry.discounttype" VARCHAR,
  "billentry.discountrate" DECIMAL(23,10), "billentry.curamountandtax" DECIMAL(23,10), "billentry.invqty" DECIMAL(23,10),
  "billentry.invbaseqty" DECIMAL(23,10), "billentry.returnqty" DECIMAL(23,10), "billentry.returnbaseqty" DECIMAL(23,10),
  "billentry.payablepriceqty" DECIMAL(23,10), "billentry.payablebaseqty" DECIMAL(23,10));
INSERT INTO pm_purorderbill VALUES
  (2001, 'PO-001', 'C', FALSE, TRUE, 501, 501, NULL, 1, 20011, 1001, 10011, 10, 100, 100, 113, 13, 'A', 10, 1017, 6, 60, 1, 10, 6, 60),
  (2001, 'PO-001', 'C', FALSE, TRUE, 501, 501, NULL, 1, 20012, 1001, 10012, 200, 200, 8, 9.04, 13, 'A', 5, 1717.6, 200, 200, 0, 0, 0, 0),
  (2002, 'PO-002', 'C', FALSE, FALSE, 501, 501, NULL, 1, 20021, 1001, 10012, 100, 100, 8, 9.04, 13, 'B', 0.04, 900, 0, 0, 5, 5, 100, 100),
  (2003, 'PO-003', 'C', FALSE, TRUE, 501, 502, NULL, 0.05, 20031, 1002, 10021, 1000, 1000, 9.1445, 10.3333, 13, NULL, NULL, 516.65, 0, 0, 0, 0, 0, 0),
  (2004, 'PO-004', 'C', TRUE, TRUE, 501, 501, NULL, 1, 20041, 1001, 10011, 5, 50, 100, 113, 13, NULL, NULL, 565, 0, 0, 0, 0, 0, 0),
  (2005, 'PO-005', 'A', FALSE, TRUE, 501, 501, NULL, 1, 20051, 1001, 10011, 3, 30, 100, 113, 13, NULL, NULL, 339, 0, 0, 0, 0, 0, 0);

CREATE TABLE im_purinbill(id BIGINT, billno VARCHAR, billstatus VARCHAR, isvirtualbill BOOLEAN, ischargeoff VARCHAR, ischargeoffed VARCHAR,
  "invscheme.bizdirection" VARCHAR, "invscheme.isnotupdate" BOOLEAN, supplier BIGINT, "billentry.id" BIGINT, "billentry.srcbillentity" VARCHAR,
  "billentry.srcbillid" BIGINT, "billentry.srcbillentryid" BIGINT, "billentry.mainbillid" BIGINT, "billentry.mainbillentryid" BIGINT,
  "billentry.logisticsbill" BOOLEAN, "billentry.baseqty" DECIMAL(23,10), "billentry.curamountandtax" DECIMAL(23,10));
INSERT INTO im_purinbill VALUES
  (3001, 'IN-001', 'C', FALSE, '0', '0', '0', FALSE, 101, 30011, 'pm_purorderbill', 2001, 20011, 2001, 20011, FALSE, 60, 610.2),
  (3002, 'IN-002', 'C', FALSE, '0', '0', '0', FALSE, 101, 30021, 'pm_purorderbill', 2001, 20012, 2001, 20012, TRUE, 200, 1717.6),
  (3003, 'IN-003', 'C', TRUE, '0', '0', '0', FALSE, 101, 30031, 'im_purinbill', 3002, 30021, NULL, NULL, FALSE, 200, 0),
  (3004, 'RT-001', 'C', FALSE, '0', '0', '1', FALSE, 101, 30041, 'im_purinbill', 3001, 30011, 2001, 20011, FALSE, 10, 101.7),
  (3005, 'RT-002', 'C', FALSE, '0', '0', '1', FALSE, 101, 30051, 'pm_purorderbill', 2002, 20021, 2002, 20021, FALSE, 5, 45);

CREATE TABLE ap_busbill(id BIGINT, billno VARCHAR, billstatus VARCHAR, sourcebilltype VARCHAR, "entry.id" BIGINT, "entry.e_srcbillid" BIGINT,
  "entry.e_srcentryid" BIGINT, "entry.corebillid" BIGINT, "entry.corebillentryid" BIGINT);
INSERT INTO ap_busbill VALUES (4001, 'BB-001', 'C', 'im_purinbill', 40011, 3001, 30011, 2001, 20011),
  (4002, 'BB-002', 'C', 'conm_purcontract', 40021, 1001, 10012, NULL, NULL),
  (4003, 'BB-003', 'C', 'pm_purorderbill', 40031, 2002, 20021, 2002, 20021);

CREATE TABLE ap_finapbill(id BIGINT, billno VARCHAR, billstatus VARCHAR, sourcebilltype VARCHAR, iswrittenoff VARCHAR, hadwrittenoff VARCHAR,
  "detailentry.id" BIGINT, "detailentry.e_sourcebillid" VARCHAR, "detailentry.e_sourcebillentryid" VARCHAR, "detailentry.corebillid" BIGINT,
  "detailentry.corebillentryid" BIGINT, "detailentry.e_baseunitqty" DECIMAL(23,10), "detailentry.e_pricetaxtotalbase" DECIMAL(23,10));
INSERT INTO ap_finapbill VALUES (5001, 'AP-001', 'C', 'ap_busbill', '0', '0', 50011, '4001', '40011', 2001, 20011, 50, 508.5),
  (5002, 'AP-002', 'C', 'im_purinbill', '0', '0', 50021, '3001', '30011', 2001, 20011, 10, 101.7),
  (5003, 'AP-003', 'C', 'im_purinbill', '0', '0', 50031, '3003', '30031', 2001, 20012, 200, 0),
  (5004, 'AP-004', 'C', 'pm_purorderbill', '0', '0', 50041, '2002', '20021', 2002, 20021, 100, 900),
  (5005, 'AP-005', 'C', 'conm_purcontract', '0', '0', 50051, '1001', '10012', NULL, NULL, 300, 2712),
  (5006, 'AP-006', 'C', 'im_purinbill', '1', '0', 50061, '3001', '30011', 2001, 20011, 60, 610.2);

CREATE TABLE bea_stc_log(id BIGINT, no VARCHAR, mappingno VARCHAR, createtime TIMESTAMP, bizobjno VARCHAR, bizbillno VARCHAR, status VARCHAR,
  org BIGINT, "entryentity.id" BIGINT, "entryentity.name" VARCHAR, "entryentity.value_tag" VARCHAR);
INSERT INTO bea_stc_log VALUES
  (6001, 'STC-0001', 'MAP-01', '2026-03-11 10:00:00', 'conm_purcontract', 'PC-001', 'A', 1, 60011, 'sign_file', '552cfce763aa2d562353b309d67c8bdb4242e484d5269680a5d83f3e4db00db1'),
  (6002, 'STC-0002', 'MAP-01', '2026-03-12 09:00:00', 'conm_purcontract', 'PC-001', 'A', 1, 60021, 'billno', 'PC-001'),
  (6002, 'STC-0002', 'MAP-01', '2026-03-12 09:00:00', 'conm_purcontract', 'PC-001', 'A', 1, 60022, 'sign_file', '4be4823b890a0bead2cbb886dae35106f175bffb8ed1e99d1dba7628072a606d'),
  (6003, 'STC-0003', 'MAP-02', '2026-04-16 09:00:00', 'conm_purcontract', 'PC-002', 'A', 1, 60031, 'billno', 'PC-002'),
  (6004, 'STC-0004', 'MAP-01', '2026-02-02 09:00:00', 'conm_purcontract', 'PC-004', 'B', 2, 60041, 'billno', 'PC-004'),
  (6005, 'STC-0005', 'MAP-99', '2026-03-06 09:00:00', 'conm_salcontract', 'SC-001', 'A', 1, 60051, 'sign_file', '4be4823b890a0bead2cbb886dae35106f175bffb8ed1e99d1dba7628072a606d');
CREATE TABLE bea_mapping(id BIGINT, number VARCHAR, name VARCHAR, "mapping_entry.id" BIGINT, "mapping_entry.datatype_name" VARCHAR,
  "mapping_entry.bizname" VARCHAR);
INSERT INTO bea_mapping VALUES (7001, 'MAP-01', '采购合同存证', 70011, 'billno', 'billno'), (7001, 'MAP-01', '采购合同存证', 70012, 'sign_file', 'signattachment'),
  (7002, 'MAP-02', '采购合同存证（无签章）', 70021, 'billno', 'billno');
CREATE TABLE bea_chain(no VARCHAR);
INSERT INTO bea_chain VALUES ('STC-0002'), ('STC-0005');
