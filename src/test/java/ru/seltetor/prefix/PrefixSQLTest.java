/*
 * Runs the PrefixSQL plug-in end to end inside StandInServer. start empties plugins/PrefixSQL,
 * writes the given config.yml and builds a server, which loads and enables the plug-in. type then
 * feeds it lines and captures what is printed. A JDBC connection opened once for the class seeds
 * rows through insert and reads saved rows through row, so tests check both printed lines and the
 * table. stop runs after each test; a test that builds a second server stops the first itself.
 */
package ru.seltetor.prefix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.StandInServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

/**
 * Drives the stand-in server with typed lines, against the MariaDB that start-db.sh starts, in its own
 * table.
 */
class PrefixSQLTest {

    /**
     * Two YAML keys ending in a newline, so a test can add keys by plain concatenation.
     */
    static final String HOST = "host: jdbc:mysql://localhost:3307/prefix\ntable: prefixTest\n";
    /**
     * Relative to the working directory, where StandInServer also makes its plugins folder.
     */
    static final File FOLDER = new File( "plugins/PrefixSQL" );
    static Connection db;
    StandInServer server;

    @BeforeAll
    static void connect() throws Exception {
        db = DriverManager.getConnection( "jdbc:mysql://localhost:3307/prefix", "user", "pass" );
    }

    // Starts the server on a fresh data folder holding this config.yml, or none at all for null.
    void start( String config ) throws Exception {
        // Only files directly inside are deleted before the folder itself, and listFiles is
        // reached only when the folder exists.
        if ( FOLDER.exists() ) for ( File file : FOLDER.listFiles() ) file.delete();
        FOLDER.delete();
        if ( config != null ) {
            FOLDER.mkdirs();
            // Written before the server is built, since building it loads and enables the plug-in.
            Files.writeString( new File( FOLDER, "config.yml" ).toPath(), config );
            server = new StandInServer();
            // Cleared after the server is built, so each test sees only the rows it inserts; a
            // null config clears nothing.
            db.createStatement().executeUpdate( "DELETE FROM prefixTest" );
        } else server = new StandInServer();
    }

    @AfterEach
    void stop() throws Exception {
        if ( server != null ) server.stop();
    }

    // What the server prints for the typed lines.
    String type( String... lines ) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut( new PrintStream( printed, true, StandardCharsets.UTF_8 ) );
        try {
            // handle waits for the tasks each line queues, so output from asynchronous saves is
            // captured before System.out is put back.
            for ( String line : lines ) server.handle( line );
        } finally {
            System.setOut( out );
        }
        // Decoded as UTF-8 to match the capturing stream, so '§' and '≫' come back whole.
        return printed.toString( StandardCharsets.UTF_8 );
    }

    static void assertLine( String line, String printed ) {
        // Matches whole printed lines exactly, not substrings, and shows all output on failure.
        assertTrue( printed.lines().anyMatch( line::equals ), "no line \"" + line + "\" in:\n" + printed );
    }

    static String row( String name ) throws Exception {
        try ( PreparedStatement stmt = db.prepareStatement( "SELECT * FROM prefixTest WHERE name = ?" ) ) {
            stmt.setString( 1, name );
            ResultSet rs = stmt.executeQuery();
            // Prefix and suffix joined by '|', e.g. "&a[VIP]|" for prefix &a[VIP] with an empty
            // suffix; null when no row has that name.
            return rs.next() ? rs.getString( "prefix" ) + "|" + rs.getString( "suffix" ) : null;
        }
    }

    static void insert( String name, String prefix, String suffix ) throws Exception {
        // Positional values, so the table's columns must come in the order name, prefix, suffix.
        try ( PreparedStatement stmt = db.prepareStatement( "INSERT INTO prefixTest VALUES (?,?,?)" ) ) {
            stmt.setString( 1, name );
            stmt.setString( 2, prefix );
            stmt.setString( 3, suffix );
            stmt.executeUpdate();
        }
    }

    @Test
    void prefixCommandStoresAndShowsPrefix() throws Exception {
        start( HOST );
        type( "join Ann prefix.prefix" );
        // A closed connection is opened again before the save.
        PrefixSQL.mysql.getConnection().close();
        // The reply shows &a[VIP] as §a[VIP], while row below still finds the raw &a[VIP].
        String printed = type( "Ann /prefix &a[VIP]", "Ann hi" );
        assertLine( "to Ann: You set new prefix: §a[VIP]", printed );
        // Chat line is the prefix, "§2 ", the name, "§7 ", the suffix, then "§7§o≫ §7" and the
        // message; the suffix here is empty.
        assertLine( "§a[VIP]§2 Ann§7 §7§o≫ §7hi", printed );
        assertEquals( "&a[VIP]|", row( "Ann" ) );
    }

    @Test
    void suffixCommandKeepsPrefix() throws Exception {
        start( HOST );
        insert( "Bob", "[A]", "" );
        String printed = type( "join Bob prefix.suffix", "Bob /suffix &7*", "Bob hi" );
        assertLine( "to Bob: You set new suffix: §7*", printed );
        // The inserted prefix [A] survives the suffix change, and the new suffix §7* sits just
        // before the arrow.
        assertLine( "[A]§2 Bob§7 §7*§7§o≫ §7hi", printed );
        assertEquals( "[A]|&7*", row( "Bob" ) );
    }

    @Test
    void joinReadsRowOnlyForPermissionOrOp() throws Exception {
        start( HOST );
        for ( String name : new String[] { "Cy", "Di", "Ed" } ) insert( name, "[A]", "[B]" );
        // Cy is op, Di has no permission, Ed has only prefix.suffix, which is enough to load both
        // values.
        String printed = type( "join Cy op", "join Di", "join Ed prefix.suffix", "Cy hi", "Di hi", "Ed hi" );
        assertLine( "[A]§2 Cy§7 [B]§7§o≫ §7hi", printed );
        assertLine( "§2 Di§7 §7§o≫ §7hi", printed );
        assertLine( "[A]§2 Ed§7 [B]§7§o≫ §7hi", printed );
    }

    @Test
    void quitDropsCachedValues() throws Exception {
        start( HOST );
        insert( "Fay", "[A]", "[B]" );
        // The rejoin without op shows empty values, so nothing loaded at the first join is reused.
        assertLine( "§2 Fay§7 §7§o≫ §7hi", type( "join Fay op", "quit Fay", "join Fay", "Fay hi" ) );
    }

    @Test
    void chatUsesSpacersAndColoursAndKeepsPercent() throws Exception {
        start( HOST + "prefix_name_space: '<'\nname_suffix_space: '>'\nsuffix_message_space: ': '\n" );
        insert( "Gus", "&1[&fG]", "" );
        // &1[&fG] becomes §1[§fG], then come the spacers around the name; colour codes 0-9 and a-f
        // in either case become '§' codes, &l stays as typed and 100% prints intact.
        assertLine( "§1[§fG]<Gus>: §0a §9b §ac §Fd &l 100%", type( "join Gus op", "Gus &0a &9b &ac &Fd &l 100%" ) );
    }

    @Test
    void otherPluginsReadValues() throws Exception {
        start( HOST );
        insert( "Hal", "[A]", "[B]" );
        type( "join Hal op" );
        // A fresh non-op Player named in lower case still gets Hal's values, so the getters do not
        // need the joined object or the same name case.
        Player player = new Player( "hal", false, Set.of() );
        assertEquals( "[A]", PrefixSQL.getPrefix( player ) );
        assertEquals( "[B]", PrefixSQL.getSuffix( player ) );
        assertEquals( "[A]", PrefixSQL.getPrefixSuffix( player, "prefix" ) );
        assertEquals( "[B]", PrefixSQL.getPrefixSuffix( player, "suffix" ) );
        assertEquals( "", PrefixSQL.getPrefixSuffix( player, "name" ) );
    }

    @Test
    void commandRejections() throws Exception {
        start( HOST );
        type( "join Ivy prefix.prefix prefix.suffix", "join Jo" );
        // Ivy holds both permissions, Jo none; 12345678901 is one char over the limit of 10.
        Map<String, String> rejections = Map.of(
            "console /prefix x", "Not console commad!",
            "Ivy /prefix", "to Ivy: §6/suffix <String> §f- set suffix",
            "Ivy /suffix a b", "to Ivy: §a-- Prefix/Suffix §acommands help --",
            "Jo /prefix x", "to Jo: Permissions prefix.prefix required!",
            "Jo /suffix x", "to Jo: Permissions prefix.suffix required!",
            "Ivy /prefix 12345678901", "to Ivy: prefix - max 10 chars!",
            "Ivy /suffix 12345678901", "to Ivy: suffix - max 10 chars!",
            "Ivy /prefix &oX", "to Ivy: &o code is not allowed in prefix!",
            "Ivy /suffix &uX", "to Ivy: &u code is not allowed in suffix!" );
        for ( Map.Entry<String, String> rejection : rejections.entrySet() ) {
            String printed = type( rejection.getKey() );
            assertLine( rejection.getValue(), printed );
            // Each rejection must also end with the usage line, which StandInServer sends only
            // when onCommand returns false.
            assertTrue( printed.endsWith( " <text>\n" ), "no usage line last in:\n" + printed );
        }
        // The first server is disabled before start builds a second one with block_all_code set.
        server.stop();
        start( HOST + "block_all_code: true\n" );
        type( "join Ivy op" );
        // Even for an op, a '§' or '&' colour code is refused once block_all_code is true.
        assertLine( "to Ivy: All color code is not allowed in prefix!", type( "Ivy /prefix §aX" ) );
        assertLine( "to Ivy: All color code is not allowed in suffix!", type( "Ivy /suffix &aX" ) );
        assertNull( row( "Ivy" ) );
    }

    @Test
    void firstStartWritesConfigAndLoadsSettings() throws Exception {
        // No config.yml is written and no rows are cleared, so the plug-in makes its own file.
        start( null );
        try ( FileReader in = new FileReader( new File( FOLDER, "config.yml" ), StandardCharsets.UTF_8 ) ) {
            Map<String, Object> config = new Yaml().load( in );
            assertEquals( Set.of( "host", "user", "passw", "table", "prefix_lenght", "suffix_lenght", "prefix_name_space",
                "name_suffix_space", "suffix_message_space", "block_all_code", "blocked_chars" ), config.keySet() );
            assertEquals( 10, config.get( "prefix_lenght" ) );
        }
        // Ten chars, exactly the default limit, are accepted.
        assertLine( "to Kim: You set new prefix: 1234567890", type( "join Kim op", "Kim /prefix 1234567890" ) );
    }

    @Test
    void disableClosesConnection() throws Exception {
        start( HOST );
        Connection connection = PrefixSQL.mysql.getConnection();
        server.stop();
        assertTrue( connection.isClosed() );
        // With no database to reach, a save is told as failed and disabling still goes through.
        start( "host: jdbc:mysql://localhost:3399/prefix\n" );
        // Port 3399 and no table key; the failed save is printed without the "to Lu:" mark, so not
        // as a message to Lu.
        assertLine( "§6Prefix §f§4Can not save data for Lu !", type( "join Lu op", "Lu /prefix X" ) );
        // Called directly so an exception fails the test, where disablePlugin would only print it;
        // server is then nulled so stop does not disable again.
        PrefixSQL.instance.onDisable();
        server = null;
    }
}
