-- Test data: calculation logs, materials, aux properties (1 with two values, 2 with none) and the supply rows of two logs' delivery calculations.
INSERT INTO mrp_caculate_log VALUES
 (1, 'LOG1', 'B', 'A', 'A', '2026-03-01 08:00:00', 'mrp_plan'),
 (2, 'LOG2', 'B', 'A', 'B', '2026-04-01 08:00:00', 'mrp_plan'),
 (3, 'LOG3', 'A', 'A', 'A', '2026-05-01 08:00:00', 'mrp_plan'),
 (4, 'LOG4', 'B', 'A', 'A', '2026-02-01 08:00:00', 'mrp_plan'),
 (5, 'SIM', 'B', 'A', 'A', '2026-01-01 08:00:00', 'mrp_simulation');
INSERT INTO bos_org VALUES (100);
INSERT INTO bd_material VALUES (10, 1010), (11, 1011), (12, 1012), (13, 1013);
INSERT INTO bd_auxproperty VALUES (1), (2);
INSERT INTO bd_auxproperty_entry VALUES (2, 1, 'L'), (1, 1, 'Red');

INSERT INTO mrp_cps_detail VALUES (1, 'LOG1', '2026-03-01 08:00:00'), (2, 'LOG4', '2026-02-01 08:00:00');
-- id, parentid, requireorg, demandbilltype, billid, billentryid, billno, billentryseq, llc, material, supmaterial,
-- supmaterialattr, supconfigcode, suptracknumber, supplyauxpty, configuredcode, tracknumber, demandauxpty,
-- demandqty, demanddate, supplyqty, supplydate, supplybilltype, supplybillno, supplybillentryseq, supplydetail,
-- ishandle, editreason
INSERT INTO mrp_cps_detail_entry VALUES
 (1, 1, 100, 'SO', 'B1', 'E1', 'SO-1', 1, '0', 10, 10, '10', 0, 0, 0, 0, 0, 1, 60, '2026-03-20', 60, '2026-03-05', 'PO', 'PO-1', 1, '', TRUE, 'X'),
 (2, 1, 100, 'SO', 'B1', 'E1', 'SO-1', 1, '1', 11, 11, '10', 0, 0, 0, 0, 0, 0, 120, '2026-03-18', 100, '2026-03-10', 'PO', 'PO-2', 1, '', FALSE, 'PLAN'),
 (3, 1, 100, 'SO', 'B1', 'E1', 'SO-1', 1, '1', 12, 12, '10', 0, 0, 0, 0, 0, 0, 30, '2026-03-18', 30, '2026-03-03', 'PO', 'PO-3', 1, '', TRUE, 'X'),
 (4, 1, 100, 'SO', 'B2', 'E2', 'SO-2', 1, '0', 13, 13, '10', 0, 0, 0, 0, 0, 0, 50, '2026-03-25', 20, '2026-03-06', 'PO', 'PO-4', 1, '', TRUE, 'X'),
 (5, 1, 100, 'SO', 'B2', 'E2', 'SO-2', 1, '1', 11, 11, '10', 0, 0, 0, 0, 0, 0, 5, '2026-03-22', 5, '2026-03-08', 'PO', 'PO-5', 1, '', TRUE, 'X'),
 (6, 1, 100, 'SO', 'B4', 'E4', 'SO-4', 1, '0', 12, 12, '10', 0, 0, 0, 0, 0, 0, 5, '2026-03-26', 5, '2026-03-07', 'PO', 'PO-6', 1, '', FALSE, 'X'),
 (7, 1, 100, 'SO', 'B4', 'E4', 'SO-4', 1, '1', 13, 13, '10', 0, 0, 0, 0, 0, 0, 5, '2026-03-24', 5, '2026-03-04', 'PO', 'PO-7', 1, '', TRUE, 'X'),
 (9, 1, 100, 'SO', 'B1', 'E1', 'SO-1', 1, '2', 12, 12, '10', 0, 0, 0, 0, 0, 0, 10, '2026-03-16', 10, '2026-03-02', 'PO', 'PO-9', 1, '', TRUE, 'X'),
 (8, 2, 100, 'SO', 'B1', 'E1', 'SO-1', 1, '0', 10, 10, '10', 0, 0, 0, 0, 0, 0, 999, '2026-02-20', 999, '2026-02-05', 'PO', 'PO-8', 1, '', TRUE, 'X');

INSERT INTO mrp_cps_shortage VALUES (1, 'LOG1');
-- id, parentid, requireorg, demandbilltype, billid, billentryid, billno, billentryseq, llc, material, materialattr,
-- configuredcode, tracknumber, demandauxpty, srcdemandqty, demanddate, adjustqty, supplyqty, supplydate,
-- supplybilltype, supplybillno, supplybillentryseq, supplydetail, ishandle, editreason
INSERT INTO mrp_cps_shortage_entry VALUES
 (1, 1, 100, 'SO', 'B1', 'E1', 'SO-1', 1, '0', 10, '10', 0, 0, 0, 40, '2026-03-20', 0, 0, NULL, '', '', 0, '', TRUE, 'X'),
 (2, 1, 100, 'SO', 'B1', 'E1', 'SO-1', 1, '1', 11, '10', 0, 0, 0, 20, '2026-03-18', 5, 3, '2026-03-15', '', '', 0, '', FALSE, 'X'),
 (3, 1, 100, 'SO', 'B3', 'E3', 'SO-3', 1, '0', 12, '10', 0, 0, 2, 10, '2026-03-28', 10, 0, '2026-03-09', '', '', 0, '', TRUE, 'X');
