package com.chinamobile.ots.mosphone.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The CTP server's answer to a status upload: the execution's id and the paired numbers.
 */
public class StatusObject {
	public String executeID = "";
	public List<String> num_list = new ArrayList<String>();
}
