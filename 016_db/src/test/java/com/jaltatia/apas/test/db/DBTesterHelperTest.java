/*
 * Checks DBTesterHelper against the live test database by loading a flat XML dataset from a stream
 * and then verifying it against expected XML given as a string. The expected rows are in id order
 * while the load inserted id 2 first, and they leave out isdeleted. The passing check shows
 * verification does not depend on insertion order and compares only the columns listed. A changed
 * tenantid must raise AssertionError.
 */
package com.jaltatia.apas.test.db;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.dbunit.IDatabaseTester;
import org.junit.Test;

public class DBTesterHelperTest {

    @Test
    public void loadsADatasetAndVerifiesTables() throws Exception {
        IDatabaseTester tester = TestDB.tester();
        String data = "<dataset>"
                + "<csuser id='2' loginname='bob' isdeleted='false' tenantid='null'/>"
                + "<csuser id='1' loginname='alice' isdeleted='true' tenantid='3'/>"
                + "</dataset>";
        DBTesterHelper.loadData(tester, new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));

        DBTesterHelper.verifyData(tester, "<dataset>"
                + "<csuser id='1' loginname='alice' tenantid='3'/>"
                + "<csuser id='2' loginname='bob' tenantid='null'/>"
                + "</dataset>");
        try {
            DBTesterHelper.verifyData(tester, "<dataset><csuser id='1' loginname='alice' tenantid='4'/>"
                    + "<csuser id='2' loginname='bob' tenantid='null'/></dataset>");
            fail("differs");
        } catch (AssertionError expected) {
        }
    }
}
