/*
 * Mutable record for one installed app in a virus scan: identity data (display name, package, md5,
 * APK path, size, version) plus results (virus name, score, summary, report URL) and UI flags.
 * toJSON builds the per-app entry that Scanner.queryTrustLook sends, and Scanner.parseQueryResult
 * writes score and summary back by matching md5. Equality and hashCode depend only on the package
 * name. The natural order sorts by descending score, and the two comparators group apps with virus
 * names first, then high-risk ones, then order by size or by name.
 */
package com.dornelio.easy.uninstaller.antivirus;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo implements Comparable<AppInfo>{

	private String displayName;
	private String packageName;
	private String md5;
	private Drawable icon;
	private String virusName;
	private String apkPath;
	/**
	 * Defaults to 0. parseQueryResult sets it to -1 when the service returns a null score.
	 */
	private int score;
	private String[] summary;
	private boolean isSystemApp;
	private boolean isLocalScanned;
	/**
	 * Only isHighRisk looks at this flag. isTrulyHighRisk ignores it.
	 */
	private boolean isTrusted;
	private boolean isHeartbleedSafe;
	private boolean isVulnerable;
	private String sslVersion;

	public boolean isTrusted() {
		return isTrusted;
	}

	public void setTrusted(boolean isTrusted) {
		this.isTrusted = isTrusted;
	}

	public boolean isHeartbleedSafe() {
		return isHeartbleedSafe;
	}

	public void setHeartbleedSafe(boolean isHeartbleedSafe) {
		this.isHeartbleedSafe = isHeartbleedSafe;
	}

	public boolean isVulnerable() {
		return isVulnerable;
	}

	public void setVulnerable(boolean isVulnerable) {
		this.isVulnerable = isVulnerable;
	}

	public String getSslVersion() {
		return sslVersion;
	}

	public void setSslVersion(String sslVersion) {
		this.sslVersion = sslVersion;
	}

	private boolean isSelected;

	
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public boolean isSystemApp() {
		return isSystemApp;
	}
	public void setSystemApp(boolean isSystemApp) {
		this.isSystemApp = isSystemApp;
	}
	public boolean isLocalScanned() {
		return isLocalScanned;
	}
	public void setLocalScanned(boolean isLocalScanned) {
		this.isLocalScanned = isLocalScanned;
	}
	private String[] permissions;
	private String reportUrl;
	private long sizeInBytes;
	private String version;
	private long lastUpdate;
	public long getLastUpdate() {
		return lastUpdate;
	}
	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public String[] getPermissions() {
		return permissions;
	}
	/**
	 * Copies the elements into a new array, so later writes to the caller's array do not show
	 * here. A null argument stores null rather than an empty array.
	 */
	public void setPermissions(String[] permissions) {
		List<String> _p = new ArrayList<String>();
		
		if( permissions != null)
		{
			for( String s :permissions)
			{
				_p.add(s);
			}
			this.permissions = _p.toArray(new String[_p.size()]);
		}
		else
		{
			this.permissions = null;
		}
		
	}

	public String getReportUrl() {
		return reportUrl;
	}
	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
	}
	public long getSizeInBytes() {
		return sizeInBytes;
	}
	public void setSizeInBytes(long sizeInBytes) {
		this.sizeInBytes = sizeInBytes;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	/**
	 * md5 starts as "", not null, so parseQueryResult's getMd5().equals(...) does not hit null
	 * unless setMd5(null) is called.
	 */
	public AppInfo(String displayName, String packageName) {
		this(displayName, packageName, "");
	}
	private AppInfo(String displayName, String packageName, String md5) {
		this.displayName = displayName;
		this.packageName = packageName;
		this.md5 = md5;
		isSelected = false;
		isLocalScanned = false;
	}

	public String getApkPath() {
		return apkPath;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public Drawable getIcon() {
		return icon;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	
	public String[] getSummary() {
		return summary;
	}
	public void setSummary(String[] summary) {
		this.summary = summary;
	}
	/**
	 * Case-sensitive prefix test: "Trojan.AndroidOS.X" is true, "trojan.x" is false, and a null
	 * name is false.
	 */
	public boolean hasVirus(){
		return virusName != null && (
			 virusName.startsWith("Trojan")
			|| virusName.startsWith("Virus")
			|| virusName.startsWith("Worm")
		);
	}
	/**
	 * No name can start with one of these prefixes and also with one of hasVirus's, so a name
	 * matches at most one of the two methods.
	 */
	public boolean hasAdwareTool(){
		return virusName != null && (
				 virusName.startsWith("AdWare")
				|| virusName.startsWith("Tool")
				|| virusName.startsWith("G-Ware")
				|| virusName.startsWith("RiskWare")
			);
	}
	/**
	 * The threshold includes 8: a score of 8 is high risk unless the app is trusted, and a score
	 * of 7 never is.
	 */
	public boolean isHighRisk(){
		return (score>=8) && !isTrusted;
	}
	public boolean isTrulyHighRisk(){
		return (score>=8);
	}
	public String getVirusName() {
		return virusName;
	}
	public void setVirusName(String virusName) {
		this.virusName = virusName;
	}
	@Override
	public String toString() {
		return "AppInfo [pn=" + packageName + ", virus=" + virusName
				+ ", trusted=" + isTrusted + ", md5=" + md5 + ", score="
				+ score + "]";
	}
	/**
	 * Unlike toJSON, this stores the virus name under "result". org.json's put with a null value
	 * removes the key, so an app with no virus name has no "result" entry.
	 */
	public JSONObject toSaveJSON(){
		JSONObject result = new JSONObject();
		try {
			result.put("packageName", getPackageName());
			result.put("MD5", getMd5());
			result.put("result", getVirusName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * The per-app entry that queryTrustLook puts into its "data" array. Its MD5 is the key the
	 * service's results are matched on later.
	 */
	public JSONObject toJSON(){
		JSONObject result = new JSONObject();
		try {
			result.put("packageName", getPackageName());
			result.put("MD5", getMd5());
			result.put("size", getSizeInBytes());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	@Override
	public int compareTo(AppInfo another) {
		// Higher score sorts first: a score of 3 against one of 9 gives 6, so the score-3 app
		// comes after.
		return this == another ? 0 : (another.score - this.score);
	}
	
	@Override
    public boolean equals(Object o) {
        if(this == o)
        	return true;
        if(o instanceof AppInfo)
        	return this.packageName.equals(((AppInfo)o).packageName);
        else
        	return false;
    }

    @Override
    public int hashCode() {
        return this.packageName.hashCode();
    }
	
	/**
	 * Orders apps with a virus name before those without, and two such apps by size, largest
	 * first. The rest go high-risk first, then largest first. Example: p1 has a virus name and p2
	 * does not, so -1 and p1 comes first.
	 */
	public static class SizeComparator implements Comparator<AppInfo>{

		@Override
		public int compare(AppInfo p1, AppInfo p2) {
			if(p2.hasVirus() && !p1.hasVirus()){
				return 1;
			}
			if(!p2.hasVirus() && p1.hasVirus()){
				return -1;
			}
			if(p2.hasVirus() && p1.hasVirus()){
				return Long.compare(p2.getSizeInBytes(), p1.getSizeInBytes());
			}
			if(p2.isHighRisk() && !p1.isHighRisk()){
				return 1;
			}
			if(!p2.isHighRisk() && p1.isHighRisk()){
				return -1;
			}			
			return Long.compare(p2.getSizeInBytes(), p1.getSizeInBytes());
		}

	}
	/**
	 * Same grouping as SizeComparator, but ties are ordered by display name using
	 * String.compareTo. That comparison is case-sensitive, so "Zed" sorts before "apple".
	 */
	public static class AlphabetComparator implements Comparator<AppInfo>{

		@Override
		public int compare(AppInfo p1, AppInfo p2) {
			if(p2.hasVirus() && !p1.hasVirus()){
				return 1;
			}
			if(!p2.hasVirus() && p1.hasVirus()){
				return -1;
			}
			if(p2.hasVirus() && p1.hasVirus()){
				return p1.getDisplayName().compareTo(p2.getDisplayName());
			}
			if(p2.isHighRisk() && !p1.isHighRisk()){
				return 1;
			}
			if(!p2.isHighRisk() && p1.isHighRisk()){
				return -1;
			}			
			return p1.getDisplayName().compareTo(p2.getDisplayName());
		}

	}
}
