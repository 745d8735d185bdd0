/*
 * Keeps one list of document file paths per type, found by scanning external storage on a
 * background thread and mirrored to a JSON backup file on that storage. Building an instance first
 * starts a BackupTask with no paths, which loads the backup, and then a RefreshTask scan. Each
 * task publishes its result into m_paths on the main thread and calls the listener's onUpdate. A
 * loaded backup only fills a still-empty list, so a finished scan is never overwritten by it. A
 * scan result replaces the list when its count differs, and a result of 1 to 255 paths is then
 * written back out.
 */
package cn.cydevex.util.file;

import android.os.AsyncTask;
import android.os.Environment;

import cn.cydevex.util.IOUtils;
import cn.cydevex.util.LogEx;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class FileList implements IFileList, FileFilter {
    /**
     * Replaced as a whole by task results rather than merged, so a path appended by addFile is
     * dropped when the next scan or backup result swaps the list in.
     */
    private ArrayList<String> m_paths = new ArrayList<String>();
    private final String m_in_filter;
    private final String m_ex_filter;
    private final int m_type;
    private IFileListUpdateListener m_listener;

    /**
     * Only type 0 is ever built and cached; getInstance returns null for any other type and caches
     * nothing.
     */
    private static HashMap<Integer, IFileList> s_instances = new HashMap<Integer, IFileList>();

    /**
     * Matches names with no '@' that end, in any letter case, in one of the listed extensions;
     * "ebk" may be followed by any one character.
     */
    private static final String IN_FILTER_DOC = "[^@]+\\.(?i)(pdf|ebk.?|txt|umd|pdb|chm|epub|brm)$";
    // 排除文件名不含中日韩字符的 txt 文件
    private static final String EX_FILTER_DOC = "[^\u2E80-\uFE4F]*(?i)(txt)$";

    /**
     * Synchronized so callers share one instance per type; the first call for type 0 builds it,
     * which starts both the backup load and the scan.
     */
    public synchronized static IFileList getInstance(int type) {
        IFileList fl = s_instances.get(type);
        if(fl == null) {
            switch (type) {
                case 0:
                    fl = new FileList(type, IN_FILTER_DOC, EX_FILTER_DOC);
                    s_instances.put(type, fl);
                    break;
                default:
                    LogEx.e("invalid type: " + type);
                    break;
            }
        }

        return fl;
    }

    public FileList(int type, String in_filter, String ex_filter) {
        m_type = type;
        m_in_filter = in_filter;
        m_ex_filter = ex_filter;

        (new BackupTask()).execute();
        // Queued after the backup load; if the scan finishes first, the loaded paths find a
        // non-empty list and are ignored.
        refresh();
    }

    @Override
    public ArrayList<File> getFiles() {
        ArrayList<File> files = new ArrayList<File>();
        for(String path : m_paths) {
            File file = new File(path);

            if(file.isFile()) {
                files.add(file);
            }
        }

        LogEx.v("num: " + files.size());

        return files;
    }

    @Override
    public void addFile(String path) {
        m_paths.add(path);
    }

    /**
     * Non-null while a scan runs; refresh ignores calls in that window, and onPostExecute clears
     * it so the next call can scan again.
     */
    RefreshTask m_refresh_task;
    @Override
    public void refresh() {
        LogEx.v("enter");
        if(m_refresh_task == null) {
            m_refresh_task = new RefreshTask();
            m_refresh_task.execute();
        }
    }

    @Override
    public void registerListener(IFileListUpdateListener listener) {
        LogEx.v("listener: " + listener);
        m_listener = listener;
    }

    private class RefreshTask extends AsyncTask<Object, Object, Object> {
        private final FileFilter m_filter = FileList.this;
        /**
         * Filled off the main thread and shadows the outer field; it is only handed over in
         * onPostExecute.
         */
        private final ArrayList<String> m_paths = new ArrayList<String>();

        @Override
        protected Object doInBackground(Object... params) {
            LogEx.v("enter");
            // file system
            File sd_dir = Environment.getExternalStorageDirectory();
            if(sd_dir != null) {
                long start_ms = System.currentTimeMillis();
                filterFile(sd_dir);
                long cost_ms = System.currentTimeMillis() - start_ms;
                LogEx.v("cost_ms: " + cost_ms);
            }

            LogEx.v("exit");

            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            m_refresh_task = null;
            // Only the count is compared. With 40 paths stored and 40 different ones found, the
            // old list stays and neither the listener nor a backup is triggered.
            if(FileList.this.m_paths.size() != m_paths.size()) {
                FileList.this.m_paths = m_paths;
                if(m_listener != null) {
                    m_listener.onUpdate();
                }

                // 备份到外部存储
                if(!m_paths.isEmpty() && m_paths.size() < 256) {
                    BackupTask task = new BackupTask();
                    task.m_paths = m_paths;
                    task.execute();
                }
            }
        }

        /**
         * Depth-first. listFiles gives null for a folder it cannot read, which is skipped, and
         * accept passes every directory, so each readable subfolder is entered.
         */
        private void filterFile(File dir) {
            File[] files = dir.listFiles(m_filter);
            if(files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        filterFile(file);
                    } else {
                        m_paths.add(file.getPath());
                    }
                }
            }
        }
    }

    @Override
    public boolean accept(File pathname) {
        // Directories pass so the scan can recurse; with both patterns set, a file must match the
        // include pattern and not the exclude one, and with both null every file passes.
        boolean filter = true;
        if(!pathname.isDirectory()) {
            String filename = pathname.getName();
            if(m_in_filter != null) {
                if(m_ex_filter != null) {
                    filter = filename.matches(m_in_filter) && !filename.matches(m_ex_filter);
                }
                else {
                    filter = filename.matches(m_in_filter);
                }
            }
            else {
                if(m_ex_filter != null) {
                    if(m_ex_filter == null) {
                        filter = false;
                    }
                }
            }
        }

        return filter;
    }

    private class BackupTask extends AsyncTask<Void, Void, Void> {
        /**
         * Null selects load mode and non-null selects save mode. After a load it holds the loaded
         * paths, or stays null if the file was missing or too large, so onPostExecute does
         * nothing.
         */
        public ArrayList<String> m_paths;
        /**
         * Limit for the file length on load and for the JSON string length on save.
         */
        private final int MAX_SIZE = 512 * 1024;

        @Override
        protected Void doInBackground(Void... params) {
            File backup_file = getBackupFile();
            if(backup_file == null) {
                m_paths = null;
            }
            else{
                try {
                    if(m_paths == null) {
                        loadFromFile(backup_file);
                    }
                    else {
                        saveToFile(backup_file);
                    }
                } catch (Exception e) {
                    LogEx.i(e.toString());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void object) {
            // Loaded paths are used only if no scan result has filled the list yet.
            if(m_paths != null && FileList.this.m_paths.isEmpty()) {
                LogEx.v("num: " + m_paths.size());
                FileList.this.m_paths = m_paths;
                if(m_listener != null) {
                    m_listener.onUpdate();
                }
            }
        }

        private File getBackupFile() {
            File file = null;
            // file system
            File sd_dir = Environment.getExternalStorageDirectory();
            if(sd_dir != null) {
                File dir = new File(sd_dir.getPath() + "/hada");
                if(!dir.exists()) {
                    dir.mkdir();
                }

                // The type is part of the name, so type 0 uses fs_0.bak inside the "hada" folder.
                file = new File(dir.getPath() + "/fs_" + m_type + ".bak");
                LogEx.v("path: " + file.getPath());
            }

            return file;
        }

        private void loadFromFile(File file) throws Exception {
            // A missing or oversized backup is ignored without error.
            if(file.isFile() && file.length() <= MAX_SIZE) {
                FileInputStream in_stream = new FileInputStream(file);
                byte[] buff = new byte[(int)file.length()];
                try {
                    IOUtils.read(in_stream, buff, buff.length);
                } finally {
                    in_stream.close();
                }

                String s = new String(buff, "UTF-8");
                JSONArray jfiles = new JSONArray(s);

                ArrayList<String> paths = new ArrayList<String>();
                for(int i = 0; i < jfiles.length(); ++i) {
                    File tmp_file = new File(jfiles.getString(i));
                    // Entries are filtered again with the current patterns; existence is not
                    // checked here, since getFiles does that.
                    if(accept(tmp_file)) {
                        paths.add(tmp_file.getPath());
                    }
                }
                LogEx.v("load " + paths.size() + " files");
                m_paths = paths;
            }
        }

        private void saveToFile(File file) throws Exception {
            JSONArray jfiles = new JSONArray();
            for(String path : m_paths) {
                jfiles.put(path);
            }

            String s = jfiles.toString();
            // Output that is too long is not written, and the previous backup stays; writing with
            // append false replaces the file's contents.
            if(s.length() <= MAX_SIZE) {
                FileOutputStream out_stream = new FileOutputStream(file, false);
                byte[] buff = s.getBytes("UTF-8");
                try {
                    out_stream.write(buff);
                } finally {
                    out_stream.close();
                }

                LogEx.v("save " + m_paths.size() + " files");
            }
        }
    }
}
