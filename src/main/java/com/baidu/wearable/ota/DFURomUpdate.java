/*
 * Data holder returned by RomUpdateTransport; DFUVersionManager compares sw_version and checks
 * downloads against crc_16.
 */
package com.baidu.wearable.ota;

/** A firmware (ROM) on offer: for which device, its version, change log and where the file is. */
public class DFURomUpdate {

    public String manufactory;
    public String model_name;
    public String sw_version;
    public String hw_version;
    public String change_log;
    public String rom_url;
    public int crc_16;
}
