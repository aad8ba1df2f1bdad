/*
 * Fills the debug action map for MainActivity. Some entries print system info, open test pages, or
 * feed points to the stroke smoother. Others deliberately exhaust threads or heap to provoke
 * crashes. The rest write sample course, crash and normal log files into the FileDirs log
 * directories, on threads created by PxxThreadFactory so the UI thread stays free.
 */
package com.jalnelia.aclass.debug;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import androidx.activity.ComponentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.activity.SingleFragmentActivity;
import com.lei.core.annotation.DebugTarget;
import com.lei.core.DebugAction;
import com.lei.core.DebugCall;
import com.lei.core.DebugRegister;
import com.velnovio.framework.utils.PxxThreadFactory;
import com.velnovio.lifecycle.api.LifecycleApi;
import com.cydalor.PenPoint;
import com.cydalor.StrokeSmoother;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.activity.LoadPlaybackActivity;
import com.jalnelia.aclass.activity.MainActivity;
import com.jalnelia.aclass.log.LogWriter;
import com.jalnelia.aclass.utils.FileDirs;
import com.jalnelia.aclass.utils.SystemInfoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@DebugTarget(target = MainActivity.class)
public class MainActivityRegisterDebug implements DebugRegister {
    /**
     * Static, so every allocated chunk stays reachable for the life of the process; heapOom keeps
     * adding to it and nothing removes entries.
     */
    static List<byte[]> list = new ArrayList<>();


    /**
     * Starts up to 100000 threads, one every 10 ms, and each sleeps 10 s. After the first 10 s,
     * about 1000 of them are alive at once.
     */
    private void crash() {
        for (int i = 0; i < 100000; i++) {
            PxxThreadFactory.createThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Allocates a 10240-byte chunk about every millisecond, roughly 10 MB per second before sleep
     * overhead. Every chunk is kept in list, and the available heap is logged after each
     * allocation; the loop has no exit.
     */
    private void heapOom() {
        PxxThreadFactory.createThread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    byte[] testData = new byte[10240];
                    list.add(testData);
                    Log.e("SystemInfoTrace", "HeapInfo: " + SystemInfoUtils.getHeapInfo().get("heap->availMem"));
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Builds the crash text from the stack trace of ex followed by each cause, then writes it
     * under FileDirs.getCrashLogDir() as crash-<formatted time>-<epoch millis>.log and returns
     * that name. It returns null only when an exception is thrown while writing.
     */
    private String saveCrashInfo2File(Date time, Throwable ex) {
        Map<String, String> infos = new HashMap<>();
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        try {
            long timestamp = time.getTime();
            String fileName = "crash-" + formatter.format(time) + "-" + timestamp + ".log";
            // When external storage is not mounted, nothing is written, but the file name is still
            // returned.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = FileDirs.getCrashLogDir();
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The path and the name are concatenated with no separator, so the file lands
                // inside the directory only if the directory string already ends with one.
                try (FileOutputStream fos = new FileOutputStream(path + fileName)) {
                    fos.write(sb.toString().getBytes());
                }
            }
            return fileName;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Creates the file if it is missing, then overwrites it with a fixed test string, because
     * FileWriter without append truncates existing content. Errors are printed, not thrown, and
     * the writer is closed in all cases.
     */
    void createLog(String dir, String name) {
        File file = new File(dir, name);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            fileWriter.write("testtesttesttesttesttesttesttesttesttesttesttesttesttesttesttesttesttest");
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The deprecated java.util.Date constructor takes the year minus 1900 and a zero-based month;
     * the hour is random in 0–10 and the minute in 0–58. A LogWriter for that time is prepared,
     * given one test line and flushed, and it is closed even when writing fails.
     */
    void normalLog(int year, int month, int date) {
        Date time = new Date(year, month, date, new Random().nextInt(11), new Random().nextInt(59));
        LogWriter logWriter = LogWriter.create(new File(FileDirs.getLogDir()), time.getTime(), 1);
        try {
            try {
                logWriter.prepare();
                logWriter.append("testetetstetstetaststsetsetsetsetest".getBytes());
                logWriter.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                logWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void registerDebug(Map<String, DebugAction> debugDefine) {
        debugDefine.put("fdInfo", (DebugCall)() -> {
            SystemInfoUtils.printFdInfo();
        });
        debugDefine.put("云盘", (DebugCall)() -> {
            SingleFragmentActivity.open(YKApplication.getInstance().getTopActivity(), "/pxx/TEST");
        });
        // Feeds one pen-down and three moves along a diagonal into a fresh StrokeSmoother;
        // whatever it produces is discarded.
        debugDefine.put("wxbeser", (DebugCall)() -> {
            StrokeSmoother smoother = new StrokeSmoother();
            smoother.onTouchDown(new PenPoint(1, 1, 0, 1, 1));
            smoother.onMove(new PenPoint(2, 2, 0, 1, 1));
            smoother.onMove(new PenPoint(3, 3, 0, 1, 1));
            smoother.onMove(new PenPoint(4, 4, 0, 1, 1));
        });
        debugDefine.put("proxy test", (DebugCall)() -> {
            LifecycleApi.init(YKApplication.getInstance());
        });
        debugDefine.put("file picker", (DebugCall)() -> {
            new com.leon.lfilepickerlibrary.LFilePicker()
                    .withActivity(YKApplication.getInstance().getTopActivity())
                    .withRequestCode(123)
                    .withTitle("文件选择")
                    .withStartPath(FileDirs.getRootDir())
                    .start();
        });
        debugDefine.put("threadInfo", (DebugCall)() -> {
            SystemInfoUtils.printThreadInfo();
        });
        debugDefine.put("HeapInfo", (DebugCall)() -> {
            // The first getHeapInfo result is discarded; only the availMem value from the second
            // call is logged.
            SystemInfoUtils.getHeapInfo();
            Map<String, String> info = SystemInfoUtils.getHeapInfo();
            Log.e("SystemInfoTrace", "HeapInfo: " + info.get("heap->availMem"));
        });
        // crash() runs on its own factory thread, so this entry returns at once while threads keep
        // being created in the background.
        debugDefine.put("create_thread crash", (DebugCall)() -> {
            PxxThreadFactory.createThread(new Runnable() {
                @Override
                public void run() {
                    crash();
                }
            }).start();
        });

        // heapOom starts yet another thread, so this wrapper thread ends right away and the
        // allocation loop runs on its child.
        debugDefine.put("heap oom crash", (DebugCall)() -> {
            PxxThreadFactory.createThread(new Runnable() {
                @Override
                public void run() {
                    heapOom();
                }
            }).start();
        });
        debugDefine.put("crash pdf", new DebugCall() {
            @Override
            public void call() {
                // Opens LoadPlaybackActivity for a result with a fixed sample recording and course
                // extras; any exception while starting it is printed.
                try {
                    ComponentActivity context = YKApplication.getInstance().getTopActivity();
                    Intent intent = new Intent(context, LoadPlaybackActivity.class);
                    intent.putExtra("recordUrl", "https://cdn.example/20211106/b2ca712bbd4b52efe1f54fa8febe8408/classIn/0/2021110522000100002415/2021110522000100002415.rec");
                    intent.putExtra("courseId", "2021110522000100002415");
                    intent.putExtra("courseName", "示例网校七年级数学视频课11.6");
                    intent.putExtra("teacher_uid", 70687674);
                    intent.putExtra("course_time", 1636162200);
                    intent.putExtra("board", 0);
                    context.startActivityForResult(intent, 1007);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        debugDefine.put("create log", (DebugCall)() -> {
            PxxThreadFactory.createThread(new Runnable() {
                @Override
                public void run() {
                    // Both files go into the course log directory, and each is created if missing
                    // and then overwritten with test text.
                    createLog(FileDirs.getCourseLogDir(), "course_2021110122000100002415_1.txt");
                    createLog(FileDirs.getCourseLogDir(), "course_2021102922000100002415_1.txt");
                }
            }).start();
        });

        debugDefine.put("create crash log", (DebugCall)() -> {
            PxxThreadFactory.createThread(new Runnable() {
                @Override
                public void run() {
                    // Writes one crash log stamped with the current time and one stamped with a
                    // random hour and minute on a fixed day.
                    Date date = new Date();
                    saveCrashInfo2File(date, new Exception("test 11 01"));
                    Date date1 = new Date(121, 9, 22, new Random().nextInt(11), new Random().nextInt(59));
                    saveCrashInfo2File(date1, new Exception("test 10 22"));
                }
            }).start();
        });

        debugDefine.put("create normal log", (DebugCall)() -> {
            PxxThreadFactory.createThread(new Runnable() {
                @Override
                public void run() {
                    // Writes five logs for fixed days, each given in Date's 1900-based year and
                    // zero-based month form.
                    normalLog(120, 11, 20);
                    normalLog(121, 9, 20);
                    normalLog(121, 10, 9);
                    normalLog(122, 9, 9);
                    normalLog(122, 11, 20);
                }
            }).start();
        });

        // Unlike the course screen's logout, this only opens the login route; it does not quit the
        // session or finish any activity.
        debugDefine.put("logout", (DebugCall)() -> {
            ARouter.getInstance().build("/login/activity/SmsLoginActivity").navigation();
        });
    }
}
