/*
 * Declares an empty data-access class with no fields or methods.
 */
package com.soldario.gps.test.db.dao;

public class DaoActivities {

}
