/*
 * Detects the host operating system once from the os.name property and maps the os.arch value to a
 * short architecture code. It then translates both into lowercase platform and architecture
 * identifiers. The OS is cached in a static field when the class loads, so every is-check and
 * suffix helper compares against that one value, while the architecture is looked up on each call
 * and throws if unknown.
 */
package com.telnovia.desktop.core.utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.SystemUtils;

public enum ArchUtils {
    ;

    /**
     * This is set before the static block fills archMap, which works because findOS never reads
     * the map.
     */
    static OSName os =  findOS();
    static Map<String, String> archMap = new HashMap<>();

    static {
        archMap.put("x86", "32");
        archMap.put("i386", "32");
        archMap.put("i486", "32");
        archMap.put("i586", "32");
        archMap.put("i686", "32");
        archMap.put("x86_64", "64");
        archMap.put("amd64", "64");
        archMap.put("aarch64", "arm64");
    }

    public static OSName getOSName() {
        return os;
    }

    /**
     * Tests run in order on the lowercased name and the first match wins, e.g. "Linux" matches
     * "nux" and gives LINUX, "SunOS" reaches the sunos test and gives SOLARIS, and anything
     * unmatched gives UNSUPPORTED.
     */
    private static OSName findOS() {
        String OS = System.getProperty("os.name").toLowerCase();
        if (OS.contains("win")) {
            return OSName.WIN;
        } else if (OS.contains("mac")) {
            return OSName.MAC;
        } else if (OS.contains("nix") || OS.contains("nux") || OS.contains("aix")) {
            return OSName.LINUX;
        } else if (OS.contains("sunos")) {
            return OSName.SOLARIS;
        } else {
            return OSName.UNSUPPORTED;
        }
    }

    public static String getOSArch() {
        String arch = archMap.get(SystemUtils.OS_ARCH);
        if(arch == null) {
            throw new IllegalArgumentException("Unknown architecture " + SystemUtils.OS_ARCH);
        }
        return arch;
    }

    /**
     * SOLARIS and UNSUPPORTED yield the enum's own upper-case name, e.g. "SOLARIS", unlike the
     * lowercase results of the other cases.
     */
    public static String getGOOS() {
        OSName osName = getOSName();
        switch (osName) {
            case WIN:
                return "windows";
            case LINUX:
                return "linux";
            case MAC:
                return "darwin";
            case SOLARIS:
            case UNSUPPORTED:
                return osName.toString();
            default:
                return osName.toString();
        }
    }

    /**
     * For example, os.arch aarch64 becomes arm64 through archMap, which stays arm64 on MAC but
     * becomes amd64 elsewhere, while i686 becomes 32 and then 386.
     */
    public static String getGOARCH() {
        String arch = getOSArch();
        switch (arch) {
            case Constants.OS_ARCH_32:
                return "386";
            case Constants.OS_ARCH_64:
                return "amd64";
            case Constants.OS_ARM_ARCH_64:
                return isMac() ? Constants.OS_ARM_ARCH_64 : "amd64"; //arm64 on mac, else amd64
            default:
                return arch;
        }
    }

    public static boolean isWindows() {
        if(os == OSName.WIN) {
            return true;
        }
        return false;
    }

    public static boolean isMac() {
        if(os == OSName.MAC) {
            return true;
        }
        return false;
    }

    public static boolean isLinux() {
        if(os == OSName.LINUX) {
            return true;
        }
        return false;
    }

    public static boolean isSolaris() {
        if(os == OSName.SOLARIS) {
            return true;
        }
        return false;
    }

    /**
     * The suffix is appended only on Windows and only when missing, so "controller" becomes
     * "controller.exe" there and stays unchanged elsewhere; addBat and addCmd follow the same
     * rule.
     */
    public static String addExe(String executable) {
        if(isWindows() && !executable.endsWith(".exe")) {
            return executable+".exe";
        }
        return executable;
    }

    public static String addBat(String executable) {
        if(isWindows() && !executable.endsWith(".bat")) {
            return executable+".bat";
        }
        return executable;
    }

    public static String addCmd(String executable) {
        if(isWindows() && !executable.endsWith(".cmd")) {
            return executable+".cmd";
        }
        return executable;
    }

    public enum OSName {
        UNSUPPORTED,
        WIN,
        LINUX,
        MAC,
        SOLARIS
    }

    public enum OSArch {
        ARCH_32,
        ARCH_64
    }
}
