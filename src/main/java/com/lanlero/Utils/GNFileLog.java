/*
 * Writes application log lines to a monthly text file under the configured Logs folder and mirrors
 * each line to the Android system log. It can also start a background logcat capture and zip a
 * file or folder. A static initializer opens one shared append-mode FileWriter when the class is
 * first used. Every instance and static log call goes through CheckPath, which reopens that writer
 * if it was closed, or if the file vanished or became read-only. All instances share the file,
 * writer and path fields, so closing from one instance stops file output for all until the next
 * CheckPath.
 */
package com.lanlero.Utils;

import android.os.Environment;
import android.util.Log;

import com.welnenia.freerdpcore.application.GlobalApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GNFileLog
{
    /**
     * Selects the timestamp pattern that GeneratePath puts in a file name; Reserved1, Reserved2
     * and Msec have no branch of their own and fall back to the full date-and-second pattern.
     */
    public static enum
            FNameFmtEnum
    {
        Year,
        Month,
        Day,
        Reserved1,
        Reserved2,
        Second,
        Msec
    }

    ;

    /**
     * Full path of the shared log file; the static initializer sets it when external storage is
     * mounted, otherwise CheckPath fills it on first use.
     */
    public static String path = null;
    private static File logFile = null;
    /**
     * Shared append-mode writer; it is null before opening and after reset or closeLog, which
     * makes the next CheckPath open a new one.
     */
    private static FileWriter logWriter = null;
    /**
     * Makes logcatDump launch the logcat process at most once per class load, and it is set only
     * after a successful exec.
     */
    private static boolean bStartLogcat = false;
    /**
     * Prefix of the form "[name]:" written before each instance log line; it stays null when the
     * constructor gets a null or empty name.
     */
    private String objectName;

    /**
     * Runs once when the class is first loaded, so the log file is opened before any log call.
     */
    static
    {
        init();
    }

    /**
     * Opens the shared log file only when external storage is mounted; otherwise path, logFile and
     * logWriter stay null and CheckPath tries again later. Any failure is only reported to the
     * system log.
     */
    private static void init()
    {
        try
        {
            if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            {
                // Month granularity means every run in the same calendar month appends to one
                // file, named by the six-digit yyyyMM pattern.
                path = GeneratePath("routine", null, FNameFmtEnum.Month);
                logFile = new File(path);

                if (!logFile.exists())
                {
                    // GeneratePath has already called mkdirs on this folder; this single-level
                    // mkdir is a second attempt before the file is created.
                    File appdata = new File(logFile.getParent());
                    if (!appdata.exists())
                    {
                        appdata.mkdir();
                    }
                    Log.i("LogFile","File not Exists ,logfile.createNewFile()");
                    logFile.createNewFile();
                }
                else if (logFile.length() > 1024 * 1024 * 5)
                {
                    // Files larger than 5 MiB (5 * 1024 * 1024 = 5,242,880 bytes) are deleted and
                    // recreated empty, so older entries for that month are lost; the size is
                    // checked only here at startup, not on later writes.
                    Log.i("LogFile","File is too large delete it");
                    logFile.delete();
                    logFile.createNewFile();
                }
                // Passing true opens the file in append mode, so each process start adds to the
                // month's file instead of overwriting it.
                logWriter = new FileWriter(logFile, true);


                // A banner with the process id and the initializing thread's name and id marks
                // where each process run begins in the shared file.
                logWriter.append("*********************************\r\nNewLogbegin:\r\n");
                logWriter.append("Current Process[" + android.os.Process.myPid() + "]\r\n");
                logWriter.append(Thread.currentThread().getName() +"["+ Thread.currentThread().getId()+ "]");

                logWriter.append("\r\n*********************************\r\n");
                logWriter.flush();
            }
        }
        catch (Exception e)
        {
            Log.i("filelog", e.getMessage());
        }
    }

    /**
     * Closes and drops the shared writer and file so the next log call reopens them through
     * CheckPath; path is kept, so the same file is reused. Does nothing when no writer is open.
     */
    public static void reset()
    {
        try
        {
            if (logWriter != null)
            {
                logWriter.close();
                logWriter = null;
                logFile = null;
            }
        }
        catch (Exception e)
        {
            Log.i("filelog", e.getMessage());
        }
    }

    /**
     * Builds the path <log root>[/subDir]/[className_]<timestamp>.log from the current clock and
     * creates the folders up to subDir along the way. The log root comes from
     * GNSharedPreferences.getLogFilePath, which also creates the Logs folder. Example: subDir
     * "logcat", className "Main" and Second give a name of the form Main_yyyyMMdd_HHmmss.log in
     * the logcat folder.
     */
    public static String GeneratePath(String subDir, String className, FNameFmtEnum fileNameFormat)
    {
        long timeStamp = System.currentTimeMillis();
        Date date = new Date(timeStamp);
        String fmt;

        // A null format uses the same second-level pattern as Second and the constants without
        // their own branch.
        if (fileNameFormat == null)
        {
            fmt = "yyyyMMdd_HHmmss";
        }
        else if (fileNameFormat == FNameFmtEnum.Year)
        {
            fmt = "yyyy";
        }
        else if (fileNameFormat == FNameFmtEnum.Month)
        {
            fmt = "yyyyMM";
        }
        else if (fileNameFormat == FNameFmtEnum.Day)
        {
            fmt = "yyyyMMdd";
        }
        else if (fileNameFormat == FNameFmtEnum.Second)
        {
            fmt = "yyyyMMdd_HHmmss";
        }
        else
        {
            fmt = "yyyyMMdd_HHmmss";
        }

        // Locale.US keeps the digits in the name ASCII whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.US);
        String filePath = GNSharedPreferences.getLogFilePath(GlobalApp.getContext());

        // A null or empty subDir puts the file directly in the log root.
        if (subDir != null && !subDir.isEmpty())
        {
            filePath += (File.separator + subDir);
        }

        File routinePath = new File(filePath);
        if (!routinePath.exists())
        {
            routinePath.mkdirs();
        }
        // Only the folders are created here; the file itself is created by whichever writer opens
        // the returned path.
        filePath += (File.separator);

        if (className != null && !className.isEmpty())
        {
            filePath += (className+"_");
        }

        filePath += (sdf.format(date) + ".log");

        return filePath;
    }

    /**
     * Makes sure logWriter is open before a write. It computes the monthly routine path if init
     * never set it, opens a new append writer if none exists, and replaces the writer when the
     * file was deleted or lost write permission. Errors are logged and swallowed, so logWriter can
     * still be null afterwards and callers depend on their own catch.
     */
    public static void CheckPath()
    {
        try
        {
            if (path == null)
            {
                path = GeneratePath("routine", null, FNameFmtEnum.Month);
            }

            if (logWriter == null)
            {
                logFile = new File(path);
                logWriter = new FileWriter(logFile, true);
            }
            else if (!logFile.exists() || !logFile.canWrite())
            {
                // The old writer is closed first to release its handle before a new writer
                // recreates the file at the same path.
                logWriter.close();
                logFile = new File(path);
                logWriter = new FileWriter(logFile, true);
            }
        }
        catch (Exception e)
        {
            Log.i("filelog", e.getMessage());
        }
    }

    /**
     * Only stores the line prefix; the shared file is opened by the static initializer or
     * CheckPath, not here.
     */
    public GNFileLog(String className)
    {
        if (className != null && !className.isEmpty())
        {
            try
            {
                objectName = "[" + className + "]:";
            }
            catch (Exception e)
            {
                Log.i("filelog", e.getMessage());
            }
        }
    }

    /**
     * Same effect as reset but called on an instance; because the writer is static, it stops file
     * output for every GNFileLog until the next log call reopens it.
     */
    public void closeLog()
    {
        try
        {
            if (logWriter != null)
            {
                logWriter.close();
                logWriter = null;
                logFile = null;
            }
        }
        catch (Exception e)
        {
            Log.i("filelog", e.getMessage());
        }
    }

    /**
     * Writes objectName, then the message and CRLF, and flushes so the line reaches the file right
     * away. It then echoes the message to the system log with objectName as the tag.
     */
    public void log(String log)
    {

        try
        {
            CheckPath();

            logWriter.append(objectName);
            logWriter.append(log);
            logWriter.append("\r\n");
            logWriter.flush();
            Log.i(objectName, log);
        }
        catch (Exception e)
        {
            Log.i("filelog", e.getMessage());
        }
    }

    /**
     * Static variant that writes "tag:msg" with no instance prefix, using the same reopen, flush
     * and echo steps.
     */
    public static void log(String tag, String msg)
    {

        try
        {
            CheckPath();

            logWriter.append(tag + ":" + msg);
            logWriter.append("\r\n");
            logWriter.flush();
            Log.i(tag, msg);
        }
        catch (Exception e)
{
    Log.i("filelog", e.getMessage());
}
    }

    /**
     * Writes the tag on its own line and then the full stack trace to the file. Only the
     * exception's simple class name goes to the system log at info level, and printStackTrace
     * sends the trace to standard error.
     */
    public static void log(String tag,Throwable ex)
    {

        try
        {
            CheckPath();

            String msg = Log.getStackTraceString(ex);//android.util.Log如果是用来打印错误信息则用这个方法
            logWriter.append(tag + "\r\n");
            logWriter.append(msg);
            logWriter.append("\r\n");
            logWriter.flush();
            Log.i(tag, ex.getClass().getSimpleName());
            ex.printStackTrace();
        }
        catch (Exception e)
        {
            Log.i("filelog", e.getMessage());
        }
    }

    /**
     * Starts an external logcat process that writes to logcat/[className_]yyyyMMdd_HHmmss.log. The
     * process handle is not kept, so the process runs on its own. A failed exec leaves
     * bStartLogcat false, so a later call tries again.
     */
    public static void logcatDump(String className)
    {
        if (!bStartLogcat)
        {
            try
            {
                String logfile = GeneratePath("logcat", className, FNameFmtEnum.Second);
                String cmd = "logcat -f " + logfile;
                Runtime.getRuntime().exec(cmd);
                bStartLogcat = true;
            }
            catch (IOException e)
            {
                Log.v("GNFileLog",e.getMessage());
            }
        }
    }

    /**
     * Zips a single file or a whole folder into zipFilePath, with entry names relative to the
     * source's parent, so the top folder's name starts each entry; for example, source /a/Logs
     * gives entries like Logs/x.log. Exceptions from zipFiles propagate after the stream is
     * closed.
     */
    public static boolean zipFolder(String srcFilePath, String zipFilePath) throws Exception
    {
        boolean bSuccess = false;

        // 创建Zip包
        ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFilePath));

        // 打开要输出的文件
        File file = new File(srcFilePath);

        try
        {
            // 压缩
            bSuccess = zipFiles(file.getParent() + File.separator, file.getName(), outZip);

            // 完成,关闭
            outZip.finish();
        }
        finally
        {
            // closed even when zipFiles throws, so the output file is not left open
            outZip.close();
        }

        return bSuccess;
    }

    /**
     * Recursively adds folderPath+filePath. A file becomes one entry named filePath, an empty
     * folder becomes a directory entry, and a non-empty folder recurses into each child with its
     * name appended. Results of the recursive calls are ignored; true means this level finished
     * without throwing.
     */
    private static boolean zipFiles(String folderPath, String filePath, ZipOutputStream zipOut)
            throws Exception
    {
        boolean bSuccess = false;
        if (zipOut == null)
        {
            return bSuccess;
        }

        File file = new File(folderPath + filePath);
        // 判断是否为文件
        if (file.isFile())
        {
            ZipEntry zipEntry = new ZipEntry(filePath);
            FileInputStream inputStream = new FileInputStream(file);
            zipOut.putNextEntry(zipEntry);

            int len;
            // Copies in chunks of 100,000 bytes; len is the count actually read, so only that much
            // of the buffer is written.
            byte[] buffer = new byte[100000];

            // 判断读到文件尾部
            while ((len = inputStream.read(buffer)) != -1)
            {
                zipOut.write(buffer, 0, len);
            }
            inputStream.close();

            zipOut.closeEntry();
        }
        else
        {
            String fileList[] = file.list();

            // 若文件夹为空
            if (fileList.length <= 0)
            {
                // The trailing separator marks the entry as a directory in the archive, so empty
                // folders are kept.
                ZipEntry zipEntry = new ZipEntry(filePath + File.separator);
                zipOut.putNextEntry(zipEntry);
                zipOut.closeEntry();
            }
            // 若不是空,递归压缩
            for (int i = 0; i < fileList.length; i++)
            {
                zipFiles(folderPath, filePath + File.separator + fileList[i], zipOut);
            }
        }
        bSuccess = true;
        return bSuccess;
    }
}
