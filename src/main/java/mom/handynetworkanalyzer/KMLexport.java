/*
 * Exports one SQLite track table, named by the launching intent, as a KML file of placemarks and
 * records the track in a history table. onCreate binds the views and listeners, and the export
 * button runs exportTable. exportTable queries every row, writes the header, then one Placemark
 * per row, then the footer, and saves the text to storage. A Placemark's name comes from the radio
 * group, its data fields from preferences and its icon color from the signal value. When the table
 * is the current recording table (KML_ plus MainActivity.tableIndex), export or cancel also calls
 * recordHistory, which logs the track in tbHistory and advances that index.
 */
package mom.handynetworkanalyzer;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

//*** EXPORT TRACKS TO KML ***

@SuppressLint("SimpleDateFormat")
public class KMLexport extends AppCompatActivity {

    /**
     * Set once in initViews from the intent's KMLTable extra; exportTable and both button
     * listeners read it.
     */
    private String tableName = null;
    /**
     * Captured when the activity is built, so the file name and the default track name in nameEdit
     * use the same moment.
     */
    private final Date createdDate = new Date();
    /**
     * Used as the output file's base name, as the document name in the header and as the fallback
     * Placemark name.
     */
    private String fileName;
    /**
     * Shared by exportTable and recordHistory; each opens MNADB into it and closes it in its own
     * finally block, so the export button's two calls run one after the other without overlap.
     */
    private SQLiteDatabase database;
    /**
     * Localized labels loaded in initViews and written as ExtendedData names; the Provider, LAC
     * and Cell ID labels are fixed strings instead.
     */
    private String timeLabel;
    private String networkLabel;
    private String signalLabel;
    private String commentLabel;
    private RadioGroup radioGroup;
    private EditText nameEdit;
    private Button exportButton;
    private Button cancelButton;

    @Override
    public void onBackPressed() {
        //Back button is disabled; the user has to export or cancel
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kmlexport);
        initViews();
        setListeners();
    }

    /**
     * Builds the whole KML text in memory, then writes it to a file in one step. The rows are
     * ordered by TIMESTAMP, then TIME. getColumnIndexOrThrow makes a table that lacks any expected
     * column fail before any output, ending in the generic exporterror toast. An empty table
     * writes no file and shows a message instead.
     */
    private void exportTable(String table){

        Cursor cursor = null;
        try {
            database=openOrCreateDatabase("MNADB",MODE_PRIVATE, null);    
            cursor=database.rawQuery("SELECT * FROM "+table+" ORDER BY TIMESTAMP, TIME ASC", null);
            int TIME = cursor.getColumnIndexOrThrow("TIME");
            int LATITUDE = cursor.getColumnIndexOrThrow("LATITUDE");
            int LONGITUDE = cursor.getColumnIndexOrThrow("LONGITUDE");
            int ALTITUDE = cursor.getColumnIndexOrThrow("ALTITUDE");
            int NETWORK = cursor.getColumnIndexOrThrow("NETWORK");
            int PROVIDER = cursor.getColumnIndexOrThrow("PROVIDER");
            int SIGNAL = cursor.getColumnIndexOrThrow("SIGNAL");
            int LAC = cursor.getColumnIndexOrThrow("LAC");
            int CELL = cursor.getColumnIndexOrThrow("CELL");
            int KOMMENT = cursor.getColumnIndexOrThrow("KOMM");
            int TIMESTAMP = cursor.getColumnIndexOrThrow("TIMESTAMP");
            // moveToFirst is false for an empty result, which sends control to the no-records
            // branch at the end.
            if (cursor.moveToFirst()){

                final StringBuffer writer = new StringBuffer();
                // The header must come before the first Placemark, and appendFooter must run after
                // the last one, for the document to stay well formed.
                appendHeader(writer, createMetadata());
                // Preferences are read once per export; the defaults mean altitude is left out and
                // every other field is written unless switched off.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this );
                boolean saveAltitude = prefs.getBoolean("altitude", false);
                boolean saveProvider = prefs.getBoolean("provider", true);
                boolean saveNetwork = prefs.getBoolean("network", true);
                boolean saveSignal = prefs.getBoolean("signal", true);
                boolean saveLac = prefs.getBoolean("lac", true);
                boolean saveCell = prefs.getBoolean("cellid", true);
                boolean saveKomment = prefs.getBoolean("komment", true);
                
                do {
                    String time = cursor.getString(TIME);
                    double latitude = cursor.getDouble(LATITUDE);
                    double longitude = cursor.getDouble(LONGITUDE);
                    double altitude = cursor.getDouble(ALTITUDE);
                    // String.valueOf turns a null column into the text "null", and htmlEncode
                    // escapes markup characters such as < and & so they don't break the XML.
                    String network = TextUtils.htmlEncode(String.valueOf(cursor.getString(NETWORK)));
                    String provider = TextUtils.htmlEncode(String.valueOf(cursor.getString(PROVIDER)));
                    int signal = cursor.getInt(SIGNAL);
                    String lac = cursor.getString(LAC);
                    String cell = cursor.getString(CELL);
                    String komment = TextUtils.htmlEncode(String.valueOf(cursor.getString(KOMMENT)));
                    final Long timeStamp = cursor.getLong(TIMESTAMP);
                    // TIMESTAMP holds seconds and Date takes milliseconds, so a stored 1 becomes
                    // 1000. The Long multiplication keeps large values from overflowing int.
                    Date mapDate = new Date(timeStamp * 1000);
                    // KML's <when> has a 24-hour hour only, so the 12-hour setting writes HH too.
                    final SimpleDateFormat sdf;
                    if (MainActivity.timeFormat24h == true) {
                        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                    } else {
                        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                    }
                    String timeDate = sdf.format(mapDate);
                    
                    // The radio selection and name field are read again for every row; nothing
                    // changes them during the loop, so each Placemark gets the same kind of name.
                    int radioButtonID = radioGroup.getCheckedRadioButtonId();
                    View radioButton = findViewById(radioButtonID);
                    // The index is the checked button's position in the group. If no button is
                    // checked, or the index falls outside 0 to 6, the default branch names the
                    // Placemark after fileName.
                    int idx = radioGroup.indexOfChild(radioButton);
                    nameEdit = (EditText)findViewById(R.id.editText1);
                    String userDefinedTimestamp = null;
                    if (nameEdit != null){
                        userDefinedTimestamp = TextUtils.htmlEncode(nameEdit.getText().toString());
                    } 
                    
                    //Appending a Placemark element for the current record
                    writer.append("  <Placemark>\n");
                    switch (idx){
                    case 0:
                        writer.append("    <name>").append(provider).append("</name>\n");
                        break;
                    case 1:
                        writer.append("    <name>").append(network).append("</name>\n");
                        break;
                    case 2:
                        writer.append("    <name>").append(Integer.toString(signal)).append("</name>\n");
                        break;
                    case 3:
                        writer.append("    <name>").append(lac).append("</name>\n");
                        break;
                    case 4:
                        writer.append("    <name>").append(cell).append("</name>\n");
                        break;
                    case 5:
                        writer.append("    <name>").append(komment).append("</name>\n");
                        break;
                    case 6:
                        // Index 6 uses the text typed into nameEdit, which the listener enables
                        // only for that choice.
                        writer.append("    <name>").append(userDefinedTimestamp).append("</name>\n");
                        break;
                    default:
                        writer.append("    <name>").append(fileName).append("</name>\n");
                    }
                    writer.append("    <TimeStamp>\n");
                    writer.append("      <when>").append(timeDate).append("</when>\n");
                    writer.append("    </TimeStamp>\n");
                    // The time entry is always written; each following block depends on its
                    // preference flag.
                    writer.append("    <ExtendedData>\n");
                    writer.append("    <Data name=\"").append(timeLabel).append("\">\n"); 
                    writer.append("      <value>").append(time).append("</value>\n");
                    writer.append("    </Data>\n");
                    if (saveProvider == true){
                        //External label not translated
                        writer.append("    <Data name=\"").append("Provider").append("\">\n");
                        writer.append("      <value>").append(provider).append("</value>\n");
                        writer.append("    </Data>\n");
                    }
                    if (saveNetwork == true){
                        writer.append("    <Data name=\"").append(networkLabel).append("\">\n");
                        writer.append("      <value>").append(network).append("</value>\n");
                        writer.append("    </Data>\n");
                    }
                    if (saveSignal == true){
                        // The unit is appended to the localized label, so the field name reads
                        // like "label (dBm)".
                        writer.append("    <Data name=\"").append(signalLabel).append(" (dBm)").append("\">\n");
                        writer.append("      <value>").append(Integer.toString(signal)).append("</value>\n");
                        writer.append("    </Data>\n");
                    }
                    if (saveLac == true){
                        //External label not translated
                        writer.append("    <Data name=\"").append("LAC").append("\">\n");
                        writer.append("      <value>").append(lac).append("</value>\n");
                        writer.append("    </Data>\n");
                    }
                    if (saveCell == true){
                        //External label not translated
                        writer.append("    <Data name=\"").append("Cell ID").append("\">\n");
                        writer.append("      <value>").append(cell).append("</value>\n");
                        writer.append("    </Data>\n");
                    }
                    if (saveKomment == true){
                        writer.append("    <Data name=\"").append(commentLabel).append("\">\n");
                        writer.append("      <value>").append(komment).append("</value>\n");
                        writer.append("    </Data>\n");
                    }
                    writer.append("     </ExtendedData>\n");
                    writer.append("    <Style>\n");
                    writer.append("      <LabelStyle>\n");
                    writer.append("        <scale>1.0</scale>\n");
                    writer.append("      </LabelStyle>\n");
                    writer.append("      <IconStyle>\n");
                    
                    // Integer.MAX_VALUE gets its own check first, because otherwise it would pass
                    // the >= -65 test. It gets the same color as values below -116. Each later
                    // band is tested from strongest to weakest, so -85 fails >= -81, passes >= -91
                    // and takes the third color.
                    if (signal == Integer.MAX_VALUE){
                        writer.append("        <color>508C8C8C</color>\n");
                    }else if (signal >= -65){
                        writer.append("        <color>50147800</color>\n");
                    }else if (signal >= -81){
                        writer.append("        <color>5014B400</color>\n");
                    }else if (signal >= -91){
                        writer.append("        <color>5014F0FF</color>\n");
                    }else if (signal >= -101){
                        writer.append("        <color>5014B4FF</color>\n");
                    }else if (signal >= -107){
                        writer.append("        <color>501400FF</color>\n");
                    }else if (signal >= -116){
                        writer.append("        <color>50140096</color>\n");
                    }else{
                        writer.append("        <color>508C8C8C</color>\n");    
                    }
                    writer.append("        <scale>1.5</scale>\n");
                    writer.append("        <Icon><href>http://maps.google.com/mapfiles/kml/shapes/shaded_dot.png</href></Icon>\n");
                    writer.append("      </IconStyle>\n");
                    writer.append("    </Style>\n");
                    writer.append("     <Point>\n");
                    // KML coordinates are ordered longitude, latitude, then optional altitude.
                    // Leaving out the third value drops altitude from the point.
                    if (saveAltitude == true){
                        writer.append("       <coordinates>").append(Double.toString(longitude)).append(",").append(Double.toString(latitude)).append(",").append(Double.toString(altitude)).append("</coordinates>\n");    
                    }else{
                        writer.append("       <coordinates>").append(Double.toString(longitude)).append(",").append(Double.toString(latitude)).append("</coordinates>\n");
                    }
                    writer.append("     </Point>\n");
                    writer.append("    </Placemark>\n");
                } while (cursor.moveToNext());
                appendFooter(writer);


                // Writing KML to file
                final String kmlDoc = writer.toString();
                Log.d("MNA_Kml",kmlDoc);
                // mkdirs creates the folder if needed, and its result isn't checked. A failure to
                // open the file shows up as FileNotFoundException, handled below with the nosd
                // message.
                final File root = new File(MainActivity.storagePath + "/MobileNetworkAnalyzer");
                root.mkdirs();
                final File kmlFile = new File(root, fileName+".kml");
                // The false flag overwrites any existing file of the same name. The finally block
                // closes the writer even when write throws.
                FileWriter filewriter = new FileWriter(kmlFile,false);
                try {
                    filewriter.write(kmlDoc);
                } finally {
                    filewriter.close();
                }
                Toast.makeText(getBaseContext(),getString(R.string.kmlsaved)+" "+kmlFile,Toast.LENGTH_LONG).show();            
            }else{
                // KML_Cust gets its own empty-result message; every other table gets the
                // no-records message.
                if (table.equals("KML_Cust")){
                    Toast.makeText(getBaseContext(),getString(R.string.kmlnomap),Toast.LENGTH_LONG).show();
                }else{                
                    Toast.makeText(getBaseContext(),getString(R.string.kmlnorec),Toast.LENGTH_LONG).show();  
                }
            }
            
        } catch (FileNotFoundException e) {
            Toast.makeText(getBaseContext(),getString(R.string.nosd),Toast.LENGTH_LONG).show(); 
            Log.e("MNA_Kml",e.toString());            
        } catch (Exception e) {
            Toast.makeText(getBaseContext(),getString(R.string.exporterror)+e.getMessage(),Toast.LENGTH_LONG).show();
            Log.e("MNA_Kml",e.toString());
        } finally {
            // Runs on success, on an empty table and on errors alike, releasing both the cursor
            // and the shared database handle.
            if ((cursor != null) && !cursor.isClosed()) cursor.close();
            if (database != null && database.isOpen()) database.close();
        }
    }    
    
    private void appendFooter(StringBuffer writer){
        writer.append("  </Document>\n");
        writer.append("</kml>");     
    }
    
    /**
     * Opens the kml and Document elements. The document name is looked up from the map under
     * FILENAME, the only key createMetadata puts there.
     */
    private void appendHeader(StringBuffer writer, HashMap<String, String> metaData) {
        writer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        writer.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n");
        writer.append("  <Document>\n");
        writer.append("    <name>").append(metaData.get("FILENAME")).append("</name>\n");
    }
    
    /**
     * Writes one tbHistory row for the current recording table. The row holds the first and last
     * TIME values, a record count and a DISCARD flag: 1 when the user cancelled, 0 after export.
     * The inner catch only logs, so a query or insert error leaves no history row and the counter
     * is not advanced.
     */
    private void recordHistory(boolean toDelete){
        try {
            database=openOrCreateDatabase("MNADB",MODE_PRIVATE, null);
            String currentDate = DateFormat.getDateInstance().format(Calendar.getInstance().getTime());
            // Get the first and last record of the starttime column
            Cursor c = null;
            try {
                // No ORDER BY is given, so first and last mean the cursor's row order as returned.
                c = database.rawQuery("SELECT _id,TIME FROM KML_"+MainActivity.tableIndex, null);
                int timeid=c.getColumnIndexOrThrow("TIME");
                int _id = c.getColumnIndexOrThrow("_id");
                String starttime = null;
                String endtime = null;
                int records = 0;
                if (c.moveToFirst()) {
                    starttime = c.getString(timeid);
                }
                if (c.moveToLast()) {
                    endtime = c.getString(timeid);
                    // The record count is taken as the last row's _id, not from the cursor's row
                    // count.
                    records = c.getInt(_id);
                }
                // An empty table leaves both times null, so nothing is inserted and tableIndex
                // stays the same.
                if (starttime != null && endtime != null){
                    // Record history data
                    database.execSQL("INSERT INTO tbHistory (TABLENAME,DATE,START,END,RECORDS,DISCARD,SPARE1,SPARE2) VALUES (?,?,?,?,?,?,'','')",
                            new Object[]{"KML_"+MainActivity.tableIndex, currentDate, starttime, endtime, String.valueOf(records), String.valueOf(toDelete?1:0)});
                    // Advancing the index afterwards makes the KML_ plus tableIndex name, compared
                    // in the listeners, point to the next table.
                    incrementRecordCounter();
                }
            } catch (Exception e) {
                Log.e("MNA_Kml",e.toString());
            } finally {
                if ((c != null) && !c.isClosed()) c.close();
            }
        } finally {
            if (database != null && database.isOpen()) database.close();
        }
    }
    
    /**
     * Must run after setContentView, since every lookup depends on the inflated layout. It also
     * needs the KMLTable extra: getExtras is dereferenced directly.
     */
    private void initViews(){
        exportButton = (Button) findViewById(R.id.button1);
        cancelButton = (Button) findViewById(R.id.button2);
        nameEdit = (EditText)findViewById(R.id.editText1);
        radioGroup = (RadioGroup)findViewById(R.id.radioSex);
        exportButton = (Button) findViewById(R.id.button1);

        //Prevent the popup window from being closed on click outside in API level > 10
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)setFinishOnTouchOutside(false);

        //*** ACTION BAR ***
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);   
        setSupportActionBar( toolbar );
        
        tableName = getIntent().getExtras().getString("KMLTable");
        // The file name is the table name plus a locale-formatted date and time. Dots and colons
        // become dashes and commas are removed, so a time part like 1:05 becomes 1-05.
        fileName = tableName+"_"+DateFormat.getDateTimeInstance().format(createdDate);
        fileName = fileName.replace(".", "-");
        fileName = fileName.replace(":", "-");
        fileName = fileName.replace(",", "");

        //-- Fill editText with default value
        if (nameEdit != null){
            // The name field starts disabled, because only radio index 6 uses it.
            nameEdit.setEnabled(false);
        }
        if (nameEdit != null){
            nameEdit.clearFocus();
        }
        // The default track name is the date part of createdDate, formatted for the locale.
        nameEdit.setText(DateFormat.getDateInstance().format(createdDate));
        nameEdit.setHint(getString(R.string.tracknamehint));      
        timeLabel=getString(R.string.kmlTime);
        networkLabel=getString(R.string.kmlNetwork);
        signalLabel=getString(R.string.kmlSignal);
        commentLabel=getString(R.string.kmlComment);
    }
    
    /**
     * Binds three handlers. The radio group toggles the name field. Export saves the file and, for
     * the current recording table, logs history with DISCARD 0. Cancel logs history with DISCARD 1
     * without exporting. Both buttons then close the activity.
     */
    private void setListeners(){
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
        { 
            @Override 
            public void onCheckedChanged(RadioGroup group, int checkedId) 
            { 
                RadioButton radioButton = (RadioButton)group.findViewById(checkedId);
                // The index is found from the checked id, the same way exportTable finds it, so
                // index 6 here matches case 6 there.
                int idx = radioGroup.indexOfChild(findViewById(radioGroup.getCheckedRadioButtonId()));
                if (radioButton.isChecked()) 
                {
                    if (idx == 6){
                        nameEdit.setEnabled(true);
                    }else{
                        nameEdit.setEnabled(false);
                    }
                }
            }
        });     
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // exportTable catches its own exceptions, so recordHistory and finish still run
                // after a failed export.
                exportTable(tableName);
                if (tableName.equals("KML_"+MainActivity.tableIndex)){
                    recordHistory(false);
                }
                finish();                
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the current recording table is logged; other tables close with no history
                // entry and no message.
                if (tableName.equals("KML_"+MainActivity.tableIndex)){
                    recordHistory(true);
                    Toast.makeText(getApplicationContext(), getString(R.string.quitnosave), Toast.LENGTH_LONG).show(); 
                }
                finish();
            }
        });
    }
    
    /**
     * Builds the map that appendHeader reads; FILENAME is its only entry.
     */
    private HashMap<String, String> createMetadata() {
        final HashMap<String, String> metadata = new HashMap<String, String>();
        metadata.put("FILENAME", this.fileName);
        return metadata;
    }
    
    /**
     * Adds one to the shared MainActivity.tableIndex and saves it under rCounter. apply writes it
     * in the background.
     */
    private void incrementRecordCounter(){
        MainActivity.tableIndex=MainActivity.tableIndex+1;
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefEditor.putInt( "rCounter", MainActivity.tableIndex );
        prefEditor.apply();
    }
}
