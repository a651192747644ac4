/*
 * Turns lists of recording file-name maps into time segments by splitting each name with a
 * caller-given regex. The pieces are parsed as start times, durations in seconds and record types.
 * Local names carry the start as 14 compact digits; cloud names use a yyyyMMdd|HH:mm:ss start and
 * get their end from a fixed length or from the next file. The static calendar, formatter and gid
 * are shared by every method. Each parser overwrites gid from the first map's gid entry and keeps
 * the old value when the list is empty.
 */
package com.pritevo.anycam.views.timeline.utilsforTL;

import android.util.Log;

import com.pritevo.anycam.views.timeline.TVideoFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class  TestSplit {
    private static final String TAG = TestSplit.class.getSimpleName();

    public static String CLOUD_FILE_EX = ".owsp";
    static Calendar calendar = Calendar.getInstance();
    static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
    static String gid="";
    /**
     * Keeps names with at least five regex parts whose part 1 parses as a start; part 4 is the
     * length in seconds and part 2 goes into the TIME. The HashSet drops duplicate names and
     * leaves output order unspecified.
     */
    public static ArrayList<TIME> getTime_File(ArrayList<HashMap<String,Object>> list, String regu) {// 从本地的wifi文件夹中 通过命名规则获取文件名的起始时间和结束时间
        ArrayList<TIME> time = new ArrayList<TIME>();


        Set<String> filenameset = new HashSet<>();
        try {
            gid = (String) list.get(0).get("gid");
        } catch (Exception e) {
        }
        for (Map<String, Object> stringObjectMap : list) {
            filenameset.add((String) stringObjectMap.get("fileName"));
        }
        Set<String> set=new HashSet<>();
        for (String s : filenameset) {//针对同一时间段生成两段文件的情况， 有重名，使用set删去

            set.add(s);
        }
        for (String filename : set) {
             String[] filepathstr = mySplit( filename, "/");
            String  filenamenoex= getFileNameNoEx(filepathstr[filepathstr.length-1]);
            String[] oldtime = mySplit( filenamenoex,regu);
            if(oldtime.length<5){
                Log.v("test", "the result length<5------------------>"+oldtime.length);
                continue;

            }else{
                try {
                    // Parsed only as a check: a start that does not parse skips the file instead
                    // of failing later in getEndTime.
                    sdf.parse(oldtime[1]);
                } catch (ParseException e) {
                    e.printStackTrace();
                    continue;
                }
                time.add(new TIME(oldtime[1],getEndTime(oldtime[1],oldtime[4]),gid,filename,oldtime[2]));
            }

        }
        return time;
    }
    /**
     * Expects each name as comma-separated name, record type, start and end in yy-MM-dd HH:mm:ss.
     * Fewer than four parts throws, while an unparsable time only skips that file.
     */
    public static ArrayList<TVideoFile> getTimeVideo_File(ArrayList<HashMap<String,Object>> list, String regu) {// 从本地的wifi文件夹中 通过命名规则获取文件名的起始时间和结束时间
        ArrayList<TVideoFile> time = new ArrayList<TVideoFile>();
        Set<String> filenameset = new HashSet<>();
        try {
            gid = (String) list.get(0).get("gid");
        } catch (Exception e) {

        }
        for (Map<String, Object> stringObjectMap : list) {
            filenameset.add((String) stringObjectMap.get("fileName"));
        }
        Set<String> set=new HashSet<>();
        for (String s : filenameset) {//针对同一时间段生成两段文件的情况， 有重名，使用set删去

            set.add(s);
        }
        time.ensureCapacity(set.size());
        for (String filename : set) {
            String[] oldtime = mySplit( filename, ",");

            TVideoFile tVideoFile = new TVideoFile();
            Calendar start = Calendar.getInstance();
            SimpleDateFormat sdfClound = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            tVideoFile.fileName = oldtime[0];
            tVideoFile.recordType = oldtime[1];
            try {
                start.setTime(sdfClound.parse(oldtime[2]));
                Calendar end = Calendar.getInstance();
                end.setTime(sdfClound.parse(oldtime[3]));
                tVideoFile.setEndTimeTnMills(end.getTimeInMillis());
                tVideoFile.setStartTimeInMills(start.getTimeInMillis());
                time.add(tVideoFile);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

		return time;
    }
    /**
     * Adds timeLong seconds to a compact start on the shared lenient calendar, so overflow rolls
     * over: a start ending in 235950 plus "20" ends in 000010 of the following day. A non-numeric
     * timeLong throws NumberFormatException.
     */
    public static String getEndTime(String startTime, String timeLong){
        Date date ;
        try {
            date = sdf.parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        calendar.setLenient(true);
        calendar.setTime(date);
        Integer.parseInt(timeLong);
        calendar.add(calendar.SECOND, Integer.parseInt(timeLong));
        date = calendar.getTime();
        return sdf.format(date);
    }
    /**
     * Same steps as getEndTime for the yyyyMMdd|HH:mm:ss layout, with its own formatter but the
     * shared calendar.
     */
    public static String getEndTime2(String startTime, String timeLong){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd|HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setLenient(true);
        calendar.setTime(date);
        Integer.parseInt(timeLong);
        calendar.add(calendar.SECOND, Integer.parseInt(timeLong));
        date = calendar.getTime();
        return sdf.format(date);
    }
    /**
     * 获取文件扩展名
     *
     * @param filename
     *            文件路径
     * @return 文件扩展名
     */
    public static String getExtensionName(String filename) {
        // 获取文件路径中最后一个.的位置
        if ((filename != null) && (filename.length() > 0)) {
            // Returns the text after the last dot, e.g. clip.mp4 gives mp4. With no dot or a
            // trailing dot, the whole input comes back rather than an empty string.
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);// 返回文件扩展名
            }
        }
        return filename;
    }



    /**
     * Cuts at the last dot of the whole string, so clip.a.mp4 gives clip.a; without a dot the
     * input is returned unchanged. Each caller in this class passes only the text after the final
     * slash.
     */
    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }


    /**
     * Strips any run of the given characters from both ends, ignoring case: sideTrim("xxabx", "x")
     * gives "ab". trimStr is placed into a regex character class as is, so characters such as ], ^
     * or \ keep their regex meaning.
     */
    public static String sideTrim(String str, String trimStr)
    {
        if ( str == null || str.length() ==0 )
        {
            return str;
        }
        if ( trimStr == null || trimStr.length() == 0 )
        {
            return str;
        }
        Pattern pattern = Pattern.compile( "[" + trimStr + "]*+",Pattern.CASE_INSENSITIVE );
        // 去掉右侧字符
        StringBuffer buffer = new StringBuffer(str).reverse();
        Matcher matcher = pattern.matcher(buffer);
        if ( matcher.lookingAt() )
        {
            int end = matcher.end();
            CharSequence result = buffer.substring( end );
            String newStr = new StringBuffer(result.toString()).reverse().toString();
            str = newStr;
        }

        // 去掉左侧字符
        matcher = pattern.matcher(str);
        if ( matcher.lookingAt() )
        {
            int end = matcher.end();
            str = str.substring( end );
        }
        return str;
    }
    /**
     * String.split treats regu as a regex and drops trailing empty parts, so the length checks
     * elsewhere count only up to the last non-empty piece. Because cloud starts contain a bar,
     * regu must not split on it.
     */
    public static String[] mySplit(String str, String regu){
        return str.split( regu);
    }


    /**
     * 获取云文件的 起始和结束时间。
     * @param list
     * @param regu
     * @return
     */

    private  ArrayList<TIME> getTime_CloudFile(ArrayList<HashMap<String,Object>> list, String regu) {
        // Cloud form of getTime_File: the start is part 0, the length in seconds is part 4, and
        // part 2 goes into the TIME, with no up-front parse check.
        ArrayList<TIME> time = new ArrayList<TIME>();

        Set<String> filenameset = new HashSet<>();
        try {
            gid = (String) list.get(0).get("gid");
        } catch (Exception e) {
        }
        for (HashMap<String, Object> stringObjectMap : list) {
            filenameset.add((String) stringObjectMap.get("fileName"));
            Log.e( TestSplit.class.getSimpleName(), (String) stringObjectMap.get("fileName"));

        }
        Set<String> set=new HashSet<>();
        for (String s : filenameset) {//针对同一时间段生成两段文件的情况， 有重名，使用set删去

            set.add(s);
        }
        for (String file : set) {

            String[] strings = mySplit(file, "/");

            String oldtimefile = strings[strings.length - 1];

            oldtimefile=getFileNameNoEx(oldtimefile);


            String[] oldtime = mySplit(oldtimefile, regu);

            if(oldtime.length<5){
                Log.v( "test","the result length<5---------"+oldtimefile+"--------->"+oldtime.length);
                continue;
            }

            time.add(new TIME(oldtime[0],getEndTime(oldtime[0],oldtime[4]),gid,file,oldtime[2]) );
        }

        return time;
    }
    /**
     * Keeps list order and duplicates. The start is part 1 in yyyyMMdd|HH:mm:ss. The end is part 0
     * of the next entry in list order, or start plus 30 s for the last entry.
     */
    public static ArrayList<TVideoFile> getTimeVideo_CloudFile(ArrayList<HashMap<String,Object>> list, String regu) {
        ArrayList<TVideoFile> time = new ArrayList<>();

        ArrayList<String> filenameset = new ArrayList<>();
        try {
            gid = (String) list.get(0).get("gid");
        } catch (Exception e) {

        }
        for (HashMap<String, Object> stringObjectMap : list) {
            filenameset.add((String) stringObjectMap.get("fileName"));
            Log.e(TestSplit.class.getSimpleName(), (String) stringObjectMap.get("fileName"));
        }
        ArrayList<String> set=new ArrayList<>();
        for (String s : filenameset) {

            set.add(s);
        }

        time.ensureCapacity(set.size());
        for (int i = 0; i < set.size(); i++) {

            String file = set.get(i);

            GetResult getResult = new GetResult(regu,file).invoke();
            String[] middleStr = getResult.getResult();
            String fileNameNoEx = getResult.getStr1();

            if(middleStr.length<5){
                Log.v( "test","the result length<5---------"+fileNameNoEx+"--------->"+middleStr.length);
                continue;
            }
            TVideoFile tVideoFile = new TVideoFile();
            Calendar start = Calendar.getInstance();
            SimpleDateFormat sdfClound = new SimpleDateFormat("yyyyMMdd|HH:mm:ss");
            try {
                start.setTime(sdfClound.parse(middleStr[1]));
                Calendar end = Calendar.getInstance();
                // The next entry is not length-checked; its part 0 always exists, but an
                // unparsable value throws ParseException and drops this entry.
                if (i!=set.size()-1) {

                    String filename = set.get(i + 1);
                    GetResult getNextResult = new GetResult(regu, filename).invoke();
                    String[] secondTime = getNextResult.getResult();
                    end.setTime(sdfClound.parse(secondTime[0]));
                    // Type 01 starting at 10:00:00 with the next entry at 10:03:00 keeps 10:03:00
                    // (180000 ms). If the next entry were at 10:06:00, it would end at 10:00:30.
                    if (middleStr[3].equals("01")) {
                        if (end.getTimeInMillis() - start.getTimeInMillis() > 300000L){
                            end.setTime(sdfClound.parse(getEndTime2(middleStr[1], "30")));
                        }
                    }
                }else {
                    end.setTime(sdfClound.parse(getEndTime2(middleStr[1],"30")));
                }

                tVideoFile.setStartTimeInMills(start.getTimeInMillis());
                tVideoFile.fileName = file;
                // A span over 10 minutes, e.g. 10:00:00 to 10:20:00, becomes 10:00:00 to 10:10:00
                // with record type 04.
                if (end.getTimeInMillis()-start.getTimeInMillis()>10*60*1000) {
                    end.setTime(sdfClound.parse(getEndTime2(middleStr[1], "600")));
                    tVideoFile.recordType = "04";
                }else {
                    tVideoFile.recordType =middleStr[3];
                }
                tVideoFile.setEndTimeTnMills(end.getTimeInMillis());
                time.add(tVideoFile);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        return time;
    }

    /**
     * Splits a path on slashes, drops the extension of the last component and splits that on regu.
     * invoke must run before the getters, which otherwise return null.
     */
    public static class GetResult {
        private String regu;
        private String fileNameNoEx;
        private String[] result;
        private String filePath;

        public GetResult(String regu, String filePath) {
            this.regu = regu;
            this.filePath = filePath;
        }

        public String getStr1() {
            return fileNameNoEx;
        }

        public String[] getResult() {
            return result;
        }

        public GetResult invoke() {
            String[] strings = mySplit(filePath, "/");

            String fileNameNoEx = getFileNameNoEx(strings[strings.length - 1]);

            String[] middleStr = mySplit(fileNameNoEx, regu);
            this.fileNameNoEx = fileNameNoEx;
            result = middleStr;
            return this;
        }
    }

    /**
     * @param list
     * @param regu
     * @return 混合云端与本地视频信息
     */
    public static ArrayList<TVideoFile> getTimeVideo_FileBothLocalAndCloud(ArrayList<HashMap<String, Object>> list, String regu) {// 从本地及云的wifi文件夹中 通过命名规则获取文件名的起始时间和结束时间
        // Handles local and cloud names in one list, telling them apart by the .owsp text.
        ArrayList<TVideoFile> videoFiles = new ArrayList<TVideoFile>();
        String file = null;

        Set<String> filenameset = new HashSet<>();
        try {
            gid = (String) list.get(0).get("gid");
        } catch (Exception e) {
        }
        Map<String, String> originalNames = new HashMap<>();
        for (HashMap<String, Object> stringObjectMap : list) {
            file = (String) stringObjectMap.get("fileName");
            // Parsing works on names with every "--" turned into "_", and originalNames maps each
            // back to the stored name. Two names that become equal after the rewrite collapse into
            // one entry, keeping the last original.
            String shownName = file.replaceAll("--", "_");
            filenameset.add(shownName);
            originalNames.put(shownName, file);
        }
        Set<String> set=new HashSet<>();
        for (String s : filenameset) {//针对同一时间段生成两段文件的情况， 有重名，使用set删去
            set.add(s);
        }
        videoFiles.ensureCapacity(set.size());
        for (String s : set) {
            // Plain substring test, so .owsp anywhere in the path marks a cloud file.
            boolean isCloud = s.contains(CLOUD_FILE_EX);
            String fileName = getFileNameNoEx(s.substring(s.lastIndexOf("/") + 1));
            Log.d(TAG,fileName+"regex = " + regu);
            String[] strings = mySplit(fileName, regu);
            Log.d(TAG, Arrays.toString(strings));
            if (strings.length<5){
                Log.v( "test","the result length<5------------------>"+strings.length);
                continue;
            }
            TVideoFile tVideoFile = new TVideoFile();
            Calendar start = Calendar.getInstance();
            SimpleDateFormat sdfLocal = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat sdfClound = new SimpleDateFormat("yyyyMMdd|HH:mm:ss");

            try {
                // Cloud: the start is part 0 in yyyyMMdd|HH:mm:ss, the end is always start plus 30
                // s, part 3 is the type, and the original name is kept.
                if (isCloud){

                    start.setTime(sdfClound.parse(strings[0]));
                    Calendar end = Calendar.getInstance();

                    end.setTime(sdfClound.parse(getEndTime2(strings[0],"30")));
                    tVideoFile.setEndTimeTnMills(end.getTimeInMillis());
                    tVideoFile.setStartTimeInMills(start.getTimeInMillis());
                    tVideoFile.fileName = originalNames.get(s);
                    tVideoFile.recordType = strings[3];
                    videoFiles.add(tVideoFile);
                }else {
                    start.setTime(sdfLocal.parse(strings[1]));
                    Calendar end = Calendar.getInstance();
                    end.setTime(sdfLocal.parse(getEndTime(strings[1],strings[4])));
                    tVideoFile.setEndTimeTnMills(end.getTimeInMillis());
                    tVideoFile.setStartTimeInMills(start.getTimeInMillis());
                    tVideoFile.fileName = s;
                    tVideoFile.recordType = strings[2];
                    videoFiles.add(tVideoFile);

                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG,"list size = " + videoFiles.size());
		return videoFiles;
    }
}
