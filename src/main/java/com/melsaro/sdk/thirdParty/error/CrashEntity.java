/*
 * Stores one crash report as a small JSON file holding its time and log, and reads such files
 * back. save writes the file into the given directory and remembers it. loadAll parses every file
 * in a directory into entities that also remember their file. deleteData can therefore remove
 * exactly one entity's file, but only after save has run or the entity came from loadAll.
 */
package com.melsaro.sdk.thirdParty.error;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * One crash report: its time and stack trace. Kept as a file of the crash directory until the
 * server has it.
 */
public class CrashEntity {
    public long time;
    public String log;
    private File file;

    public CrashEntity(long time, String log) {
        this.time = time;
        this.log = log;
    }

    /**
     * 保存到崩溃目录
     */
    void save(File dir) throws Exception {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name comes from the millisecond time, so two crashes saved in the same millisecond
        // write one file and the later one replaces the earlier.
        file = new File(dir, "crash_" + time + ".json");
        String text = new JSONObject().put("time", time).put("log", log).toString();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * 读取崩溃目录中的全部记录
     */
    static ArrayList<CrashEntity> loadAll(File dir) {
        ArrayList<CrashEntity> list = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) {
            return list;
        }
        for (File f : files) {
            try {
                // The buffer is sized from the file length. The loop repeats because read may
                // return fewer bytes than asked, and it stops early at end of stream.
                byte[] bytes = new byte[(int) f.length()];
                FileInputStream in = new FileInputStream(f);
                try {
                    int read = 0;
                    while (read < bytes.length) {
                        int n = in.read(bytes, read, bytes.length - read);
                        if (n < 0) {
                            break;
                        }
                        read += n;
                    }
                } finally {
                    in.close();
                }
                JSONObject o = new JSONObject(new String(bytes, "UTF-8"));
                CrashEntity entity = new CrashEntity(o.optLong("time"), o.optString("log"));
                entity.file = f;
                list.add(entity);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 上报成功后删除该记录
     */
    public void deleteData() {
        try {
            if (file != null) {
                file.delete();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
