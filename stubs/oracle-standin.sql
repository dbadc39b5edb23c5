-- Stand-in for the Oracle database that the login module was written for, served by H2.
-- Run it as H2's admin. H2 checks each user's password itself; SESSION_ROLES shows the roles of
-- CURRENT_USER alone, from a table that the users can't read.
CREATE USER ALICE PASSWORD 'wonderland';
CREATE USER BOB PASSWORD 'builder';
CREATE TABLE USER_ROLES(USERNAME VARCHAR(128) NOT NULL, ROLE VARCHAR(128) NOT NULL);
INSERT INTO USER_ROLES VALUES ('ALICE', 'CLERK'), ('ALICE', 'AUDITOR');
CREATE VIEW SESSION_ROLES AS SELECT ROLE FROM USER_ROLES WHERE USERNAME = CURRENT_USER;
GRANT SELECT ON SESSION_ROLES TO PUBLIC;
