-- the temp table of the mass file service: one row for each message that AgentClient sends,
-- written by INSERT_MESSAGE of neis.esb.jdbc.db2.SqlFactory and neis.esb.jdbc.oracle.SqlFactory
CREATE TABLE IS_SIDDDMSR001 (
	CM_SEQ VARCHAR(23) NOT NULL PRIMARY KEY,
	CM_TRNS_ID VARCHAR(40),
	CM_CUD CHAR(1),
	CM_FROM_PARTY_ID VARCHAR(10),
	CM_TO_PARTY_ID VARCHAR(10),
	CM_FROM_SYSTEM_ID CHAR(3),
	CM_TO_SYSTEM_ID CHAR(3),
	CM_CREATE_DTM VARCHAR(14),
	TRNS_COND_CNTNT CLOB
);
