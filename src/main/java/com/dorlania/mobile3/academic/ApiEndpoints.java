/*
 * Primary and backup base URLs for the academic API, held as constant arrays.
 */
package com.dorlania.mobile3.academic;

public interface ApiEndpoints {
    String[] urls = {"https://m.studentapp.example/api/v3/s1/"};
    String[] backupUrls = {"https://m.studentapp.example/api/v3/s1/"};
}
