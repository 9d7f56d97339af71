/*
 * Builds the video and photo lists from either the app's local folders or one of three camera back
 * ends picked by CameraHelper: Camera devices, AIT devices, or the ADAS client as the fallback.
 * Remote listings come back as Observables that emit FileInfo items wrapping a FileInfo2 plus the
 * folder to download into. Several branches emit a single null instead of an empty stream when
 * nothing is listed, so subscribers must check for null. Photo lists are sorted newest first and
 * laid out in day groups: the first item carries a formatted date, the second an empty string, the
 * rest null, and a blank entry follows any group of odd size. getDateKey, getGroupKey and
 * formatDate read the day out of file names using one shared set of naming patterns.
 */
package im.autobot.cheche.camera;

import com.quademex.adas.AdasClient;
import com.quademex.adas.bean.ADASFileInfo;
import com.quademex.adas.bean.FileListResult;
import com.quademex.ait.camera.CameraAit;
import com.quademex.ait.camera.filelist.FileEntry;
import com.quademex.ait.camera.filelist.FileListParser;
import com.quademex.camera.Camera;
import com.quademex.camera.response.CameraResponse;
import com.quademex.camera.response.FileInfo2;

import im.autobot.cheche.util.CameraHelper;
import im.autobot.drabefen.common.AppConfig;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * All members are static and no state is kept between calls, so each listing is built fresh from
 * the folder or device.
 */
public class CameraFileLister {
    /**
     * Lists local videos in movieDir; an unreadable or missing folder makes listFiles return null,
     * which yields an empty list.
     */
    public static List<FileInfo> listVideoFiles() {
        List<FileInfo> videos = new ArrayList<>();
        File[] files = new File(AppConfig.movieDir).listFiles();
        if (files != null) {
            for (File f : files) {
                // The suffix test is case-sensitive, so "x.mov" or "x.MP4" are skipped; no
                // downloadDir is set here, unlike the remote listings.
                if (f.getName().endsWith("MOV") || f.getName().endsWith("mp4")) {
                    FileInfo2 file = new FileInfo2();
                    file.setName(f.getName());
                    file.setSize(f.length());
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.file = file;
                    videos.add(fileInfo);
                }
            }
        }
        return videos;
    }

    /**
     * Emits the loop-recording videos of the current device; each branch maps the device's own
     * listing type onto FileInfo with downloadDir set to movieDir.
     */
    public static Observable<FileInfo> getCycleVideos() {
        if (CameraHelper.isCameraDevice()) {
            return Camera.getFileList()
                    .flatMap(new Func1<CameraResponse, Observable<? extends FileInfo>>() {
                        @Override
                        public Observable<? extends FileInfo> call(CameraResponse response) {
                            List<FileInfo> videos = new ArrayList<>();
                            // An empty listing becomes one null item rather than an empty stream,
                            // so subscribers always receive at least one onNext; the check further
                            // down does the same when the filter removes everything.
                            if (response.getFiles().size() < 1) {
                                return Observable.just((FileInfo) null);

                            } else {
                                for (FileInfo2 file : response.getFiles()) {
                                    // Keeps only names ending in MOV with at least three
                                    // underscore parts, e.g. "A_B_C.MOV" splits into three parts
                                    // and passes while "A_B.MOV" is dropped; the camera's own
                                    // order is kept.
                                    if (file.getName().endsWith("MOV") && file.getName().split("_").length >= 3) {
                                        FileInfo f = new FileInfo();
                                        f.file = file;
                                        f.downloadDir = AppConfig.movieDir;
                                        videos.add(f);
                                    }
                                }
                            }
                            if (videos.size() < 1) {
                                return Observable.just((FileInfo) null);
                            } else {
                                return Observable.from(videos);
                            }
                        }
                    });
        } else if (CameraHelper.isCameraAitDevice()){
            // concatMap keeps entries in the order the AIT listing delivers them, and a null entry
            // is passed on as a null FileInfo.
            return CameraAit.fetchFileEntries("mov")
                    .concatMap(new Func1<FileEntry, Observable<? extends FileInfo>>() {
                        @Override
                        public Observable<? extends FileInfo> call(FileEntry entry) {
                            if (entry == null) {
                                return Observable.just((FileInfo) null);
                            } else {
                                FileInfo file = new FileInfo();
                                file.file = toCameraFile(entry);
                                file.downloadDir = AppConfig.movieDir;
                                return Observable.just(file);
                            }
                        }
                    });
        } else {
            // Any device that is neither Camera nor AIT is served by the ADAS client; subscribeOn
            // runs the request on the client's own executor.
            return AdasClient.getInstance()
                    .requestFileData(ADASFileInfo.Path.cycle, ADASFileInfo.Type._cycle, 0)
                    .subscribeOn(Schedulers.from(AdasClient.executor))
                    .flatMap(new Func1<FileListResult, Observable<? extends FileInfo>>() {
                        @Override
                        public Observable<? extends FileInfo> call(FileListResult result) {
                            if (result == null || result.files.size() < 1) {
                                return Observable.just((FileInfo) null);
                            } else {
                                final List<FileInfo> videos = new ArrayList<>();
                                for (ADASFileInfo info : result.files) {
                                    // Only entries of type _cycle are kept even though the request
                                    // already names the cycle path and type.
                                    if (info.type == ADASFileInfo.Type._cycle) {
                                        FileInfo2 file = new FileInfo2();
                                        file.setName(info.fileName());
                                        file.setSize(info.size);
                                        // fpath holds the remote URL, and cameraFile keeps the raw
                                        // ADASFileInfo, which the sort below reads for its
                                        // timestamp.
                                        file.setFpath(info.url());

                                        FileInfo fileInfo = new FileInfo();
                                        fileInfo.file = file;
                                        fileInfo.cameraFile = info;
                                        fileInfo.downloadDir = AppConfig.movieDir;
                                        videos.add(fileInfo);
                                    }
                                }
                                if (videos.size() < 1) {
                                    return Observable.just((FileInfo) null);
                                } else {

                                    // Sorts newest first: the arguments are swapped in
                                    // Long.compare, so a larger timestamp comes earlier, e.g.
                                    // timestamps 5 and 9 end up as 9, 5.
                                    Collections.sort(videos, new Comparator() {
                                        @Override
                                        public int compare(Object lhs, Object rhs) {
                                            return compareByTimestamp((FileInfo) lhs, (FileInfo) rhs);
                                        }

                                        public int compareByTimestamp(FileInfo a, FileInfo b) {
                                            try {
                                                return Long.compare(((ADASFileInfo) b.cameraFile).timestamp, ((ADASFileInfo) a.cameraFile).timestamp);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                return 0;
                                            }
                                        }
                                    });
                                    return Observable.from(videos);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Emits event videos; there is no Camera branch here, so Camera devices fall through to the
     * ADAS request.
     */
    public static Observable<FileInfo> getEventVideos() {
        if (CameraHelper.isCameraAitDevice()) {
            // The AIT branch asks for the "all" listing rather than a filtered one and emits every
            // entry in delivery order.
            return CameraAit.fetchFileEntries("all")
                    .concatMap(new Func1<FileEntry, Observable<? extends FileInfo>>() {
                        @Override
                        public Observable<? extends FileInfo> call(FileEntry entry) {
                            if (entry == null) {
                                return Observable.just((FileInfo) null);
                            } else {
                                FileInfo file = new FileInfo();
                                file.file = toCameraFile(entry);
                                file.downloadDir = AppConfig.movieDir;
                                return Observable.just(file);
                            }
                        }
                    });
        } else {
            return AdasClient.getInstance()
                    .requestFileData(ADASFileInfo.Path.event, ADASFileInfo.Type._event, 0)
                    .subscribeOn(Schedulers.from(AdasClient.executor))
                    .flatMap(new Func1<FileListResult, Observable<? extends FileInfo>>() {
                        @Override
                        public Observable<? extends FileInfo> call(FileListResult result) {
                            if (result == null || result.files.size() < 1) {
                                return Observable.just((FileInfo) null);
                            } else {
                                final List<FileInfo> videos = new ArrayList<>();
                                for (ADASFileInfo info : result.files) {
                                    // Only _event entries are kept; the rest mirrors the cycle
                                    // branch, including the newest-first timestamp sort.
                                    if (info.type == ADASFileInfo.Type._event) {
                                        FileInfo2 file = new FileInfo2();
                                        file.setName(info.fileName());
                                        file.setSize(info.size);
                                        file.setFpath(info.url());

                                        FileInfo fileInfo = new FileInfo();
                                        fileInfo.file = file;
                                        fileInfo.cameraFile = info;
                                        fileInfo.downloadDir = AppConfig.movieDir;
                                        videos.add(fileInfo);
                                    }
                                }
                                if (videos.size() < 1) {
                                    return Observable.just((FileInfo) null);
                                } else {

                                    Collections.sort(videos, new Comparator() {
                                        @Override
                                        public int compare(Object lhs, Object rhs) {
                                            return compareByTimestamp((FileInfo) lhs, (FileInfo) rhs);
                                        }

                                        public int compareByTimestamp(FileInfo a, FileInfo b) {
                                            try {
                                                return Long.compare(((ADASFileInfo) b.cameraFile).timestamp, ((ADASFileInfo) a.cameraFile).timestamp);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                return 0;
                                            }
                                        }
                                    });
                                    return Observable.from(videos);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Builds the local photo grid from pictureDir: files are bucketed by getDateKey, buckets are
     * ordered by key descending, then laid out with the same date-label and padding scheme used
     * for remote photos; files whose names give no date key are left out.
     */
    public static List<FileInfo> listPhotoFiles() {
        List<FileInfo> photos = new ArrayList<>();
        File[] files = new File(AppConfig.pictureDir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File f, String s) {
                // The suffix test is case-sensitive: JPG, jpg and png pass, PNG does not.
                return s.endsWith("JPG") || s.endsWith("png") || s.endsWith("jpg");
            }
        });
        if (files != null) {
            final List<File> list = Arrays.asList(files);
            Set<String> dateKeys = new HashSet<>();
            Map<String, List<File>> imageMap = new HashMap<>();
            for (int i = 0; i < list.size(); i++) {
                String dateKey = getDateKey(list.get(i).getName());
                // dateKeys mirrors imageMap's key set, so the first file of a day creates its list
                // and later files append to it, keeping listFiles order within a day.
                if (dateKey != null) {
                    if (dateKeys.contains(dateKey)) {
                        imageMap.get(dateKey).add(list.get(i));
                    } else {
                        dateKeys.add(dateKey);
                        List<File> newList = new ArrayList<>();
                        newList.add(list.get(i));
                        imageMap.put(dateKey, newList);
                    }
                }
            }

            // Keys sort as strings in descending order; for keys of equal length made only of
            // digits this equals numeric order, so later days come first.
            Map<String, List<File>> sortedImageMap = sortByKeyDesc(imageMap);

            List<File> finalList = new ArrayList<>();
            Set<Map.Entry<String, List<File>>> entries = sortedImageMap.entrySet();
            for (Map.Entry<String, List<File>> entry : entries) {
                finalList.addAll(entry.getValue());
            }

            // prevDateStr holds the date key of the group being laid out and dateCounter the
            // number of items it has so far.
            String prevDateStr = null;
            int dateCounter = 0;
            for (File f : finalList) {
                if (f.getName().endsWith("JPG") || f.getName().endsWith("png") || f.getName().endsWith("jpg")) {
                    FileInfo fileInfo = new FileInfo();
                    FileInfo2 file = new FileInfo2();
                    file.setName(f.getName());
                    file.setSize(f.length());
                    fileInfo.file = file;
                    // The first file opens the first group and gets the formatted date label.
                    if (prevDateStr == null) {
                        prevDateStr = getDateKey(f.getName());
                        fileInfo.date = formatDate(f.getName());
                        dateCounter++;
                    } else {
                        // Same-group test: the digits of the name must contain the key minus its
                        // first two characters, which for 12- and 18-digit names is the "20"
                        // getDateKey adds; e.g. key "20123456" is matched as "123456" inside
                        // "123456789012".
                        if (cleanName(f.getName()).contains(cleanName(prevDateStr).substring(2))) {
                            dateCounter++;
                            // The second item of a group gets "" and later ones null, so only the
                            // first item carries a visible date.
                            if (dateCounter == 2) {
                                fileInfo.date = "";
                            } else {
                                fileInfo.date = null;
                            }
                        } else {
                            // An odd-sized group is padded with one blank entry (empty name, size
                            // 0, null date) so each new group starts at an even position; the last
                            // group is never padded, because padding happens only on a change of
                            // group.
                            if (dateCounter % 2 == 1) {
                                // add dummy
                                FileInfo2 dummy = new FileInfo2();
                                dummy.setName("");
                                dummy.setSize(0);
                                FileInfo pendingFileInfo = new FileInfo();
                                pendingFileInfo.file = dummy;
                                pendingFileInfo.date = null;
                                photos.add(pendingFileInfo);
                            }
                            // A new group starts: the counter restarts at 1 and this file gets the
                            // date label.
                            dateCounter = 1;
                            prevDateStr = getDateKey(f.getName());
                            fileInfo.date = formatDate(f.getName());
                        }
                    }
                    photos.add(fileInfo);
                }
            }
        }
        return photos;
    }


    /**
     * Returns a LinkedHashMap that iterates from the largest key to the smallest; entries are
     * sorted ascending by the keys' natural order and then reversed, and the input map is left
     * unchanged. Keys must be non-null because compareTo is called on them.
     */
    public static Map<String, List<File>> sortByKeyDesc(final Map<String, List<File>> map) {
        // Convert Map to List
        List<Map.Entry<String, List<File>>> list =
                new LinkedList<Map.Entry<String, List<File>>>(map.entrySet());

        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return ((Comparable) ((Map.Entry) (o1)).getKey())
                        .compareTo(((Map.Entry) (o2)).getKey());
            }
        });

        Collections.reverse(list);

        Map<String, List<File>> result = new LinkedHashMap<String, List<File>>();
        for (Map.Entry<String, List<File>> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }

    // in reverse chronological order
    public static Observable<FileInfo> getImageFiles() {
        // Emits the remote photo list of the current device newest first, grouped by day with the
        // same label and padding scheme as listPhotoFiles; an empty listing gives one null item.
        if (CameraHelper.isCameraDevice()) {
            return Camera.getFileList()
                    .flatMap(new Func1<CameraResponse, Observable<? extends FileInfo>>() {
                        @Override
                        public Observable<? extends FileInfo> call(CameraResponse response) {
                            List<FileInfo> photos = new ArrayList<>();
                            List<FileInfo2> files = response.getFiles();
                            if (files.size() < 1) {
                                return Observable.just((FileInfo) null);
                            }
                            // Sorts the camera's list in place by its "yyyy/MM/dd HH:mm:ss" time
                            // string, newest first; a time that fails to parse makes the pair
                            // compare equal.
                            Collections.sort(files, new Comparator() {
                                @Override
                                public int compare(Object lhs, Object rhs) {
                                    return compareByTime((FileInfo2) lhs, (FileInfo2) rhs);
                                }

                                public int compareByTime(FileInfo2 a, FileInfo2 b) {
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                    try {
                                        return Long.compare(format.parse(b.getTime()).getTime(), format.parse(a.getTime()).getTime());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        return 0;
                                    }
                                }
                            });

                            String prevDateStr = null;
                            int dateCounter = 0;
                            // Only names ending in JPG with more than three underscore parts are
                            // added; others are skipped without any placeholder.
                            for (FileInfo2 inputFile : response.getFiles()) {
                                FileInfo fileInfo = new FileInfo();
                                fileInfo.file = inputFile;
                                fileInfo.downloadDir = AppConfig.pictureDir;
                                if (inputFile.getName().endsWith("JPG") && inputFile.getName().split("_").length > 3) {
                                    if (prevDateStr == null) {
                                        // getGroupKey keeps the name's own separators, so the
                                        // contains test below works on the raw name; e.g.
                                        // "1111_2222_3333_4.JPG" gives "1111_2222", which every
                                        // name of that group contains.
                                        prevDateStr = getGroupKey(inputFile.getName());
                                        fileInfo.date = formatDate(inputFile.getName());
                                        dateCounter = 1;
                                    } else {
                                        if (inputFile.getName().contains(prevDateStr)) {
                                            dateCounter++;
                                            if (dateCounter == 2) {
                                                fileInfo.date = "";
                                            } else {
                                                fileInfo.date = null;
                                            }
                                        } else {
                                            // An odd-sized group gets one blank entry before the
                                            // next group starts, as in listPhotoFiles.
                                            if (dateCounter % 2 == 1) {
                                                // add dummy
                                                FileInfo2 dummy = new FileInfo2();
                                                dummy.setName("");
                                                dummy.setSize(0);
                                                FileInfo pendingFileInfo = new FileInfo();
                                                pendingFileInfo.file = dummy;
                                                pendingFileInfo.date = null;
                                                photos.add(pendingFileInfo);
                                            }
                                            prevDateStr = getGroupKey(inputFile.getName());
                                            fileInfo.date = formatDate(inputFile.getName());
                                            dateCounter = 1;
                                        }
                                    }
                                    photos.add(fileInfo);
                                }
                            }
                            if (photos.size() < 1) {
                                return Observable.just((FileInfo) null);
                            } else {
                                return Observable.from(photos);
                            }
                        }
                    });
        } else if (CameraHelper.isCameraAitDevice()) {
            // AIT photos come from the jpeg listing; entries are sorted by their "yyyy-MM-dd
            // HH:mm:ss" time, newest first, and every entry is laid out with no name filter.
            return CameraAit.fetchFileList("jpeg")
                    .flatMap(new Func1<FileListParser, Observable<? extends FileInfo>>() {
                        @Override
                        public Observable<? extends FileInfo> call(FileListParser parser) {
                            List<FileInfo> photos = new ArrayList<>();
                            List<FileEntry> files = parser.getFiles();
                            if (files.size() < 1) {
                                return Observable.just((FileInfo) null);
                            }

                            Collections.sort(files, new Comparator() {
                                @Override
                                public int compare(Object lhs, Object rhs) {
                                    return compareByTime((FileEntry) lhs, (FileEntry) rhs);
                                }

                                public int compareByTime(FileEntry a, FileEntry b) {
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        return Long.compare(format.parse(b.getTime()).getTime(), format.parse(a.getTime()).getTime());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        return 0;
                                    }
                                }
                            });

                            String prevDateStr = null;
                            int dateCounter = 0;
                            for (FileEntry inputFile : files) {
                                FileInfo fileInfo = new FileInfo();
                                fileInfo.file = toCameraFile(inputFile);
                                fileInfo.downloadDir = AppConfig.pictureDir;
                                if (prevDateStr == null) {
                                    prevDateStr = getGroupKey(inputFile.getName());
                                    fileInfo.date = formatDate(inputFile.getName());
                                    dateCounter = 1;
                                } else {
                                    if (inputFile.getName().contains(prevDateStr)) {
                                        dateCounter++;
                                        if (dateCounter == 2) {
                                            fileInfo.date = "";
                                        } else {
                                            fileInfo.date = null;
                                        }
                                    } else {
                                        if (dateCounter % 2 == 1) {
                                            // add dummy
                                            FileInfo2 dummy = new FileInfo2();
                                            dummy.setName("");
                                            dummy.setSize(0);
                                            FileInfo pendingFileInfo = new FileInfo();
                                            pendingFileInfo.file = dummy;
                                            pendingFileInfo.date = null;
                                            photos.add(pendingFileInfo);
                                        }
                                        prevDateStr = getGroupKey(inputFile.getName());
                                        fileInfo.date = formatDate(inputFile.getName());
                                        dateCounter = 1;
                                    }
                                }
                                photos.add(fileInfo);
                            }

                            // files was non-empty, so photos holds at least one item and no null
                            // is emitted on this path.
                            return Observable.from(photos);
                        }
                    });
        } else {
            // Sorts result.files in place by timestamp, newest first, then keeps entries whose
            // path is image.
            return AdasClient.getInstance()
                    .requestFileData(ADASFileInfo.Path.image, ADASFileInfo.Type._image, 0)
                    .subscribeOn(Schedulers.from(AdasClient.executor))
                    .flatMap(new Func1<FileListResult, Observable<? extends FileInfo>>() {
                        @Override
                        public Observable<? extends FileInfo> call(FileListResult result) {
                            if (result == null || result.files.size() < 1) {
                                return Observable.just((FileInfo) null);
                            } else {
                                final List<FileInfo> photos = new ArrayList<>();
                                List<ADASFileInfo> files = result.files;
                                Collections.sort(files, new Comparator() {
                                    @Override
                                    public int compare(Object lhs, Object rhs) {
                                        return compareByTimestamp((ADASFileInfo) lhs, (ADASFileInfo) rhs);
                                    }

                                    public int compareByTimestamp(ADASFileInfo a, ADASFileInfo b) {
                                        try {
                                            return Long.compare(b.timestamp, a.timestamp);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            return 0;
                                        }
                                    }
                                });

                                String prevDateStr = null;
                                int dateCounter = 0;
                                for (ADASFileInfo inputFile : files) {
                                    if (inputFile.path == ADASFileInfo.Path.image) {
                                        FileInfo2 file = new FileInfo2();
                                        file.setName(inputFile.fileName());
                                        file.setSize(inputFile.size);
                                        file.setFpath(inputFile.url());

                                        FileInfo fileInfo = new FileInfo();
                                        fileInfo.file = file;
                                        fileInfo.cameraFile = inputFile;
                                        fileInfo.downloadDir = AppConfig.pictureDir;

                                        if (prevDateStr == null) {
                                            prevDateStr = getGroupKey(inputFile.fileName());
                                            fileInfo.date = formatDate(inputFile.fileName());
                                            dateCounter = 1;
                                        } else {
                                            // Here the group test compares group keys rather than
                                            // the raw name: an entry joins the current group when
                                            // its key contains the previous one.
                                            if (getGroupKey(inputFile.fileName()).contains(prevDateStr)) {
                                                dateCounter++;
                                                if (dateCounter == 2) {
                                                    fileInfo.date = "";
                                                } else {
                                                    fileInfo.date = null;
                                                }
                                            } else {
                                                if (dateCounter % 2 == 1) {
                                                    // add dummy
                                                    FileInfo2 dummy = new FileInfo2();
                                                    dummy.setName("");
                                                    dummy.setSize(0);
                                                    FileInfo pendingFileInfo = new FileInfo();
                                                    pendingFileInfo.file = dummy;
                                                    pendingFileInfo.date = null;
                                                    photos.add(pendingFileInfo);
                                                }
                                                prevDateStr = getGroupKey(inputFile.fileName());
                                                fileInfo.date = formatDate(inputFile.fileName());
                                                dateCounter = 1;
                                            }
                                        }
                                        photos.add(fileInfo);
                                    }
                                }
                                if (photos.size() < 1) {
                                    return Observable.just((FileInfo) null);
                                } else {


                                    return Observable.from(photos);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Counts photos on an AIT device as the size of the jpeg listing; other devices get 0 without
     * any request.
     */
    public static Observable<Integer> countJpegs() {
        if (CameraHelper.isCameraAitDevice()) {
            return CameraAit.fetchFileList("jpeg")
                    .map(new Func1<FileListParser, Integer>() {
                        @Override
                        public Integer call(FileListParser fileListParser) {
                            final List<FileInfo> photos = new ArrayList<>();
                            List<FileEntry> files = fileListParser.getFiles();
                            return files.size();
                        }
                    });
        } else {
            return Observable.just(0);
        }
    }

    /**
     * Counts AIT movies the same way; other devices get a single null Integer rather than 0, so
     * subscribers must check before unboxing.
     */
    public static Observable<Integer> countMovs() {
        if (CameraHelper.isCameraAitDevice()) {
            return CameraAit.fetchFileList("mov")
                    .flatMap(new Func1<FileListParser, Observable<Integer>>() {
                        @Override
                        public Observable<Integer> call(FileListParser fileListParser) {
                            final List<FileInfo> photos = new ArrayList<>();
                            List<FileEntry> files = fileListParser.getFiles();
                            return Observable.just(files.size());
                        }
                    });
        } else {
            return Observable.just((Integer) null);
        }
    }

    /**
     * Derives a day key of digits from a file name by trying three patterns in order; null means
     * no pattern applies, and listPhotoFiles then drops the file.
     */
    public static String getDateKey(String path) {
        String[] split = path.split("_");
        // First pattern: the third underscore part is "image" in any case, and the key is the
        // first part without hyphens, e.g. "11-22-33_X_image_4.jpg" gives "112233".
        if (split.length > 2 && split[2].equalsIgnoreCase("image")) {
            return split[0].replace("-", "");

        } else if (split.length > 3) {
            return split[0] + split[1];
        } else {
            // Third pattern counts only the digits: 12 or 18 digits give "20" plus the first six,
            // 14 digits give the first eight, e.g. "123456789012" gives "20123456"; any other
            // count returns null.
            String name = cleanName(path);
            if (name.length() == 12) {
                return "20" + name.substring(0, 6);
            } else if (name.length() == 14) {
                return name.substring(0, 8);
            } else if (name.length() == 18) {
                return "20" + name.substring(0, 6);
            }
        }
        return null;
    }

    /**
     * Uses the same three patterns as getDateKey but keeps the name's separators and adds no "20",
     * so the key appears in the names it groups: "11-22-33", "1111_2222", or the first six (12 or
     * 18 digits) or first eight (14 digits) digits.
     */
    public static String getGroupKey(String path) {
        String[] split = path.split("_");
        if (split.length > 2 && split[2].equalsIgnoreCase("image")) {
            return split[0];
        } else if (split.length > 3) {
            return split[0] + "_" + split[1];
        } else {
            String name = cleanName(path);
            if (name.length() == 12) {
                return name.substring(0, 6);
            } else if (name.length() == 14) {
                return name.substring(0, 8);
            } else if (name.length() == 18) {
                return name.substring(0, 6);
            }
        }
        // Names matching none of the patterns give null.
        return null;
    }

    /**
     * Turns a file name into the label shown on the first item of a day group, using the same
     * patterns; returns "" when none applies.
     */
    private static String formatDate(String path) {
        String[] split = path.split("_");
        if (split.length > 2 && split[2].equalsIgnoreCase("image")) {
            return split[0];
        } else if (split.length > 3) {
            // The second part is split after its first two characters, e.g. "1111_2233_x_y.JPG"
            // gives "1111-22-33".
            return split[0] + "-" + split[1].substring(0, 2) + "-" + split[1].substring(2);
        } else {
            String name = cleanName(path);
            if (name.length() == 18) {
                // 12 or 18 digits give "20" plus three pairs, e.g. "123456789012" gives
                // "2012-34-56"; 14 digits give four, two and two digits, e.g. "12345678901234"
                // gives "1234-56-78".
                return "20" + name.substring(0, 2) + "-" + name.substring(2, 4) + "-" + name.substring(4, 6);
            } else if (name.length() == 12) {
                return "20" + name.substring(0, 2) + "-" + name.substring(2, 4) + "-" + name.substring(4, 6);
            } else if (name.length() == 14) {
                return name.substring(0, 4) + "-" + name.substring(4, 6) + "-" + name.substring(6, 8);
            }
        }
        return "";
    }

    /**
     * Keeps only the digits of the name, e.g. "IMG_12.jpg" gives "12"; getDateKey, getGroupKey and
     * formatDate count these digits to pick a pattern.
     */
    private static String cleanName(String path) {
        return Pattern.compile("[^0-9]").matcher(path).replaceAll("").trim();
    }

    /**
     * Copies name, path, size and time from an AIT FileEntry into the FileInfo2 shape the other
     * branches produce.
     */
    private static FileInfo2 toCameraFile(FileEntry entry) {
        FileInfo2 file = new FileInfo2();
        file.setName(entry.name);
        file.setFpath(entry.path);
        file.setSize(entry.size);
        file.setTime(entry.time);
        return file;
    }
}
