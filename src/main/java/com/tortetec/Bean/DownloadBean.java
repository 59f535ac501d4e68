package com.tortetec.Bean;

/**
 * A download as ListActivity holds it.
 */
public class DownloadBean {
}
