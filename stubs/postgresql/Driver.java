/*
 * Replacement for the PostgreSQL JDBC driver under its old class name postgresql.Driver (no
 * registry serves that name): it is the served driver org.postgresql.Driver of
 * org.postgresql:postgresql, unchanged, under the name DatabaseRepository loads.
 */
package postgresql;

/**
 * org.postgresql.Driver under the name postgresql.Driver.
 */
public class Driver extends org.postgresql.Driver
{
}
