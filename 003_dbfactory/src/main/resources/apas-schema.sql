-- The tables and columns that the server-side parts read (UPM users, contacts, handles,
-- presence ACL rules and presence configuration). PostgreSQL.

CREATE TABLE csuser (
    id                   bigserial PRIMARY KEY,
    loginname            varchar(255) NOT NULL,
    isdeleted            boolean NOT NULL DEFAULT FALSE,
    tenantid             integer,
    defaultcontactlistid bigint,
    displayname          varchar(255),
    displaynameascii     varchar(255),
    isenabled            boolean NOT NULL DEFAULT TRUE
);

CREATE TABLE cscontactlist (
    id        bigserial PRIMARY KEY,
    name      varchar(255),
    ispublic  boolean NOT NULL DEFAULT FALSE,
    csuserid  bigint
);

CREATE TABLE cscontactlistmember (
    id              bigserial PRIMARY KEY,
    cspersonid      bigint,
    cscontactid     bigint,
    cscontactlistid bigint,
    ispresencebuddy boolean NOT NULL DEFAULT TRUE
);

CREATE TABLE cscontact (
    id          bigserial PRIMARY KEY,
    displayname varchar(255),
    ispublic    boolean NOT NULL DEFAULT FALSE,
    csuserid    bigint
);

CREATE TABLE cscontactaddress (
    id                     bigserial PRIMARY KEY,
    address                varchar(255),
    cscontactid            bigint,
    cscontactaddresstypeid bigint
);

CREATE TABLE cspresacrule (
    id                 bigserial PRIMARY KEY,
    version            integer NOT NULL DEFAULT 0,
    discriminator      varchar(2) NOT NULL,
    cspresacpriority   varchar(16),
    presentityid       bigint,
    watcherid          bigint,
    externalwatcheruri varchar(255)
);

CREATE TABLE cspresinfotype (
    id      bigserial PRIMARY KEY,
    label   varchar(255),
    filter  varchar(1024),
    version integer NOT NULL DEFAULT 0
);

CREATE TABLE cspresinfotypeaccess (
    id               bigserial PRIMARY KEY,
    cspresacruleid   bigint,
    cspresinfotypeid bigint,
    cspresaccesstype varchar(16),
    version          integer NOT NULL DEFAULT 0
);

CREATE TABLE cscommprofileset (
    id       bigserial PRIMARY KEY,
    csuserid bigint
);

CREATE TABLE cshandletypeenum (
    id   bigint PRIMARY KEY,
    name varchar(64)
);

CREATE TABLE cshandlesubtypeenum (
    id   bigint PRIMARY KEY,
    name varchar(64)
);

CREATE TABLE csdomain (
    id         bigserial PRIMARY KEY,
    domainname varchar(255)
);

CREATE TABLE cshandle (
    handle             varchar(255),
    cscommprofilesetid bigint,
    cshandletypeid     bigint,
    cshandlesubtypeid  bigint,
    csdomainid         bigint
);

CREATE TABLE csmultitenancystatus (
    isenabled boolean NOT NULL
);

CREATE TABLE apaspresconfig_metadata (
    id   bigserial PRIMARY KEY,
    name varchar(255),
    type varchar(64)
);

CREATE TABLE apaspresconfig_attribute (
    value       varchar(1024),
    metadata_id bigint
);

-- SymmetricDS's own tables, as far as the replication plug-in (SymmetricFilterImpl) reads them: its
-- initial load is complete when this node's security row has initial_load_enabled 0 and a load time.
CREATE TABLE sym_node_identity (
    node_id varchar(50) PRIMARY KEY
);

CREATE TABLE sym_node_security (
    node_id              varchar(50) PRIMARY KEY,
    initial_load_enabled smallint NOT NULL DEFAULT 1,
    initial_load_time    timestamp
);

INSERT INTO cshandletypeenum (id, name) VALUES (1, 'xmpp'), (2, 'sip');
INSERT INTO cshandlesubtypeenum (id, name) VALUES (1, 'jabber'), (2, 'username');
INSERT INTO csmultitenancystatus (isenabled) VALUES (FALSE);
