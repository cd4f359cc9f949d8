/*
 * Seeds a fresh InternalDatabase before each test with provinces, districts, one municipality, two
 * projects and four construction types, then checks what the lookup queries return, how they order
 * and filter rows, and what they give when nothing matches. Every expected string comes from the
 * rows inserted in load, so changing that seed data changes the assertions. The last test covers
 * batch loading, emptying tables and the ids rows get afterwards.
 */
package np.com.softwel.suswa_csm;

import static np.com.softwel.suswa_csm.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import java.util.List;
import java.util.stream.Collectors;

import np.com.softwel.suswa_csm.databases.InternalDatabase;
import np.com.softwel.suswa_csm.models.Construction_type_Model;
import np.com.softwel.suswa_csm.models.ProjectDetailsModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InternalDatabaseTest {
    private InternalDatabase db;

    /**
     * Builds ContentValues from alternating column and value arguments. The arguments must come in
     * pairs, because an odd count reads past the end of the array.
     */
    private static ContentValues row(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    @Before
    public void load() {
        db = new InternalDatabase(context());
        db.addProvinces(new ContentValues[]{row("province_name", "Koshi", "province_code", "1"),
                row("province_name", "Bagmati", "province_code", "3")});
        db.addDistricts(new ContentValues[]{row("district_code", "101", "district_name", "Jhapa", "province_code", "1"),
                row("district_code", "301", "district_name", "Kathmandu", "province_code", "3")});
        db.addMunicipality(new ContentValues[]{row("mun_name", "Mechinagar", "mun_code", "10101", "province_code", "1", "district_code", "101")});
        // Project rows keep province, district and municipality names in their code columns. The
        // second row has blank coordinates and a municipality that is not in the municipality
        // table.
        db.insertData(new ContentValues[]{
                row("projectCode", "9", "projectName", "Nine", "provinceCode", "Koshi", "districtCode", "Jhapa", "munCode", "Mechinagar", "latitude", "26.6", "longitude", "88.1"),
                row("projectCode", "10", "projectName", "Ten", "provinceCode", "Bagmati", "districtCode", "Kathmandu", "munCode", "Kirtipur", "latitude", "", "longitude", "")},
                "project_details", new String[]{"projectCode", "projectName", "provinceCode", "districtCode", "munCode", "latitude", "longitude"});
        // The types are inserted out of cons_id order, with Other first, so the order getType
        // returns is not simply the insertion order.
        db.insertData(new ContentValues[]{row("cons_id", "3", "type", "Other", "observation_category", "Civil"),
                row("cons_id", "1", "type", "Reservoir", "observation_category", "Civil"),
                row("cons_id", "2", "type", "Intake", "observation_category", "Civil"),
                row("cons_id", "4", "type", "Pipe", "observation_category", "Allied")},
                "tbl_construction_type", new String[]{"cons_id", "type", "observation_category"});
    }

    @Test
    public void locationLookups() {
        // getAllStates lists names alphabetically, while getProvinces keeps the order the rows
        // were inserted in, so Bagmati leads one list and Koshi the other.
        assertEquals("[Bagmati, Koshi]", db.getAllStates().toString());
        assertEquals("Koshi", db.getProvinces().get(0).getProvince_name());
        assertEquals("3", db.getCodeFromProvinceName("Bagmati"));
        assertEquals("Bagmati", db.getProvinceNameFromPcode("3").getProvince_name());
        assertEquals("Jhapa", db.getDistrictFromProvince("1").get(0).getDistrict_name());
        assertEquals("Kathmandu", db.getDistrictNameFromDcode("301").getDistrict_name());
        assertEquals("101", db.getCodeFromDistrictName("Jhapa"));
        assertEquals("Mechinagar", db.getMunicipalityFromDistrictCode("101", "1").get(0).getMun_name());
        // Municipality lookups filter on both the district code and the province code. District
        // 101 paired with province 3 finds nothing, and the name-to-code lookup then returns an
        // empty string rather than null.
        assertTrue(db.getMunicipalityFromDistrictCode("101", "3").isEmpty());
        assertEquals("10101", db.getMunicipalityCodeFromName("Mechinagar", "101", "1"));
        assertEquals("", db.getMunicipalityCodeFromName("Mechinagar", "101", "3"));
        assertEquals("101", db.getFromMunCode("10101").district_code);
        // getWhereValue reads one column from the row where another column equals the given value.
        // An unknown name yields an empty string.
        assertEquals("Jhapa", db.getWhereValue("tbl_district", "district_name", "district_code", "101", 0));
        assertEquals("101", db.getWhereValue("tbl_district", "district_code", "district_name", "Jhapa", 1));
        assertEquals("", db.getWhereValue("tbl_district", "district_code", "district_name", "Nowhere", 1));
        // getUsingWherecondn takes a raw SQL condition, so the quotes around the code are part of
        // the caller's text.
        assertEquals("Koshi", db.getUsingWherecondn("tbl_province", "province_name", "province_code='1'"));
    }

    @Test
    public void projectAndTypeLookups() {
        // The GPS list keeps a project with blank coordinates, as empty strings, instead of
        // dropping it; get(1) relies on that.
        List<ProjectDetailsModel> gps = db.getProjectDetailsGPS();
        assertEquals("26.6", gps.get(0).getLatitude());
        assertEquals("", gps.get(1).getLongitude());
        assertEquals("Nine", db.getProjects("Koshi", "Jhapa", "Mechinagar").get(0).getProjectName());
        // getProjects matches all three names together, so a district taken from another province
        // gives no rows.
        assertTrue(db.getProjects("Koshi", "Kathmandu", "Mechinagar").isEmpty());
        // The expected [10, 9] follows text order, where "10" sorts before "9", not numeric order.
        assertEquals("[10, 9]", db.getAllProjectCodes().stream().map(ProjectDetailsModel::getProjectCode).collect(Collectors.toList()).toString());
        // Categories come back distinct and sorted, so Civil appears once although three rows
        // carry it.
        assertEquals("[Allied, Civil]", db.getCategory().stream().map(Construction_type_Model::getObservation_category).collect(Collectors.toList()).toString());
        // getType keeps only the given category and pins the order Intake, Reservoir, Other, which
        // is neither cons_id order nor insertion order. The first entry's id is 2, Intake's
        // cons_id, and a null category matches nothing.
        assertEquals("[Intake, Reservoir, Other]", db.getType("Civil").stream().map(Construction_type_Model::getType).collect(Collectors.toList()).toString());
        assertEquals(2, db.getType("Civil").get(0).id);
        assertTrue(db.getType(null).isEmpty());
    }

    @Test
    public void loadingAndEmptying() {
        // A row missing a column rolls back its whole batch.
        db.insertData(new ContentValues[]{row("province_name", "Lumbini", "province_code", "5"), row("province_name", "Karnali")},
                "tbl_province", new String[]{"province_name", "province_code"});
        // Only the two seeded provinces remain, so Lumbini was not kept even though its own row
        // was complete.
        assertEquals(2, db.getProvinces().size());
        db.emptyTable("tbl_province");
        assertTrue(db.getProvinces().isEmpty());
        db.addProvinces(new ContentValues[]{row("province_name", "Lumbini", "province_code", "5")});
        // After emptyTable the next province gets id 1 again, so emptying resets the id sequence
        // as well as deleting the rows.
        assertEquals(1, db.getProvinces().get(0).id);
        db.emptyProvince();
        db.emptyDistricts();
        db.emptyMunicipality();
        // With provinces, districts and municipalities all emptied, each lookup returns an empty
        // list or an empty string instead of failing.
        assertTrue(db.getAllStates().isEmpty());
        assertTrue(db.getDistrictFromProvince("1").isEmpty());
        assertEquals("", db.getMunicipalityCodeFromName("Mechinagar", "101", "1"));
        db.addDistricts(new ContentValues[]{row("district_code", "501", "district_name", "Rupandehi", "province_code", "5")});
        // Districts likewise restart at id 1 after emptyDistricts.
        assertEquals(1, db.getDistrictFromProvince("5").get(0).id);
    }
}
