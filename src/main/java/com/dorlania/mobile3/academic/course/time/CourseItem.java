/*
 * Plain mutable record of a course's text details, all fields public and unset until assigned.
 */
package com.dorlania.mobile3.academic.course.time;

public final class CourseItem {
  public String id;
  public String name;
  public String teacher;
  public String location;
  public String time;
  public String description;

  public CourseItem() {
  }
}
