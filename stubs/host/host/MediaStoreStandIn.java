/*
 * Stand-in for the device's media store, which Robolectric does not have: a ContentProvider for the
 * authority "media", backed by SQLite, answering the media store Uris that the app uses (audio
 * media, albums, artists, genres and their members, playlists and their members). It also stands in
 * for the audio device's knowledge of those files: ShadowMediaPlayer gets each song's duration from
 * it and ShadowMediaMetadataRetriever gets each file's tags. Used only by the start and the tests.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;

    /**
     * Registers a new, empty media store and points the player and the metadata retriever at it.
     */
    public static MediaStoreStandIn install(final Context context) {
        final MediaStoreStandIn store = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                Cursor c = store.db.rawQuery("SELECT _id, _data, duration FROM audio", null);
                while (c.moveToNext()) {
                    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
                    File file = new File(c.getString(1));
                    if (source.equals(DataSource.toDataSource(context, uri))
                            || source.equals(DataSource.toDataSource(context, Uri.fromFile(file)))
                            || source.equals(DataSource.toDataSource(file.getPath()))) {
                        int duration = c.getInt(2);
                        c.close();
                        return new ShadowMediaPlayer.MediaInfo(duration, 0);
                    }
                }
                c.close();
                return null;
            }
        });
        return store;
    }

    private long idOf(String table, String column, String value) {
        Cursor c = db.query(table, new String[]{"_id"}, column + "=?", new String[]{value}, null, null, null);
        long id = c.moveToFirst() ? c.getLong(0) : -1;
        c.close();
        if (id != -1) {
            return id;
        }
        ContentValues values = new ContentValues();
        values.put(column, value);
        return db.insert(table, null, values);
    }

    /**
     * Adds a song file to the media store, with its artist, album (and the album's art, or null)
     * and genre; returns its id.
     */
    public long addSong(String title, String artist, String album, String albumArt, String genre,
                        String path, int durationMs) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", artist);
        values.put("artist_id", idOf("artists", "artist", artist));
        values.put("album", album);
        long albumId = idOf("albums", "album", album);
        values.put("album_id", albumId);
        values.put("_data", path);
        values.put("duration", durationMs);
        long id = db.insert("audio", null, values);
        if (albumArt != null) {
            db.execSQL("UPDATE albums SET album_art=? WHERE _id=?", new Object[]{albumArt, albumId});
        }
        db.execSQL("INSERT INTO genre_map(genre_id, audio_id) VALUES(?, ?)", new Object[]{idOf("genres", "name", genre), id});
        // The file is read by its path, its file Uri or its content Uri.
        for (DataSource source : new DataSource[]{DataSource.toDataSource(path),
                DataSource.toDataSource(getContext(), Uri.fromFile(new File(path))),
                DataSource.toDataSource(getContext(), ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id))}) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        }
        return id;
    }

    /**
     * Adds each song of a library file: title, artist, album, genre, file path and duration in
     * milliseconds, tab-separated, a song a line.
     */
    public void addLibrary(String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file))) {
            String[] f = line.split("\t");
            addSong(f[0], f[1], f[2], null, f[3], f[4], Integer.parseInt(f[5]));
        }
    }

    @Override
    public boolean onCreate() {
        // The helper is given no database name, so SQLite keeps this store in memory only: each
        // install starts empty and nothing is kept after the process ends, unlike the device's
        // media store, which keeps its index on storage.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio(_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, artist_id INTEGER,"
                        + " album TEXT, album_id INTEGER, _data TEXT, duration INTEGER, _size INTEGER, mime_type TEXT,"
                        + " is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                        + " is_notification INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE albums(_id INTEGER PRIMARY KEY, album TEXT, album_art TEXT)");
                db.execSQL("CREATE TABLE artists(_id INTEGER PRIMARY KEY, artist TEXT)");
                db.execSQL("CREATE TABLE genres(_id INTEGER PRIMARY KEY, name TEXT)");
                db.execSQL("CREATE TABLE genre_map(genre_id INTEGER, audio_id INTEGER)");
                db.execSQL("CREATE TABLE playlists(_id INTEGER PRIMARY KEY, name TEXT)");
                db.execSQL("CREATE TABLE playlist_map(_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER,"
                        + " play_order INTEGER)");
                db.execSQL("CREATE VIEW genre_members AS SELECT audio.*, audio._id AS audio_id, genre_id"
                        + " FROM audio JOIN genre_map ON audio._id = genre_map.audio_id");
                db.execSQL("CREATE VIEW playlist_members AS SELECT playlist_map._id AS _id, playlist_id, audio_id,"
                        + " play_order, title, artist, artist_id, album, album_id, _data, duration"
                        + " FROM playlist_map JOIN audio ON audio._id = playlist_map.audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /**
     * The table a Uri names, and the condition and values that its path adds: audio/media[/id],
     * albums, artists, genres[/id/members], playlists[/id[/members]].
     */
    private static class Target {
        String table;
        String where;
        List<String> args = new ArrayList<>();

        Target(Uri uri) {
            List<String> path = uri.getPathSegments();
            String kind = path.get(2);
            table = kind.equals("media") ? "audio" : kind;
            if (path.size() > 3) {
                where = "_id=?";
                args.add(path.get(3));
            }
            if (path.size() > 4) {
                table = kind.equals("genres") ? "genre_members" : "playlist_members";
                where = (kind.equals("genres") ? "genre_id" : "playlist_id") + "=?";
            }
        }

        String where(String selection) {
            if (where == null) {
                return selection;
            }
            return selection == null ? where : where + " AND (" + selection + ")";
        }

        String[] args(String[] selectionArgs) {
            List<String> all = new ArrayList<>(args);
            if (selectionArgs != null) {
                all.addAll(Arrays.asList(selectionArgs));
            }
            return all.toArray(new String[0]);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = new Target(uri);
        return db.query(t.table, projection, t.where(selection), t.args(selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = new Target(uri);
        if (t.table.equals("playlist_members")) {
            values.put("playlist_id", Long.parseLong(t.args.get(0)));
            t.table = "playlist_map";
        }
        return ContentUris.withAppendedId(uri, db.insert(t.table, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = new Target(uri);
        if (t.table.equals("playlist_members")) {
            t.table = "playlist_map";
        }
        return db.delete(t.table, t.where(selection), t.args(selectionArgs));
    }

    /**
     * Besides plain updates, the move that MediaStore.Audio.Playlists.Members.moveItem sends:
     * .../members/<from>?move=true with play_order set to the new place; the members between shift
     * by one and keep the playlist's play_order values.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!"true".equals(uri.getQueryParameter("move"))) {
            // A plain update uses only the table that the Uri names and drops any id in its path,
            // so an update on .../audio/media/5 with a null selection changes every audio row,
            // unlike the platform's media provider, which limits an item Uri to that item.
            return db.update(new Target(uri).table, values, selection, selectionArgs);
        }
        List<String> path = uri.getPathSegments();
        Cursor c = db.query("playlist_map", new String[]{"_id", "play_order"}, "playlist_id=?",
                new String[]{path.get(3)}, null, null, "play_order ASC");
        List<Long> ids = new ArrayList<>();
        List<Integer> orders = new ArrayList<>();
        while (c.moveToNext()) {
            ids.add(c.getLong(0));
            orders.add(c.getInt(1));
        }
        int from = Integer.parseInt(path.get(5));
        int to = values.getAsInteger("play_order");
        if (from < 0 || from >= ids.size() || to < 0 || to >= ids.size()) {
            return 0;
        }
        ids.add(to, ids.remove(from));
        for (int i = 0; i < ids.size(); i++) {
            db.execSQL("UPDATE playlist_map SET play_order=? WHERE _id=?", new Object[]{orders.get(i), ids.get(i)});
        }
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri gets a null type here, unlike the platform's media provider, which reports a
        // MIME type for the media Uris it serves.
        return null;
    }
}
