-- The table that DatabaseResourceBundle reads: one row per key of each bundle.
create table resourceBundle (
    name varchar(255) not null,
    keyname varchar(255) not null,
    value varchar(4000)
);
