/*
 * Pairs a QUserPlace with the QTimeRange stays recorded there, an optional display name and a
 * local-or-cloud source flag, and carries them across processes as a Parcelable. addStayedTime
 * appends stays and keeps the place time at the latest stay start. getEstimatedTimeRange reduces
 * the stays to one typical weekday window on today's date, and QPlaceComparator orders favorites
 * by place confidence.
 */
package com.qihoo.activityrecog;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.location.LocAddress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class QFavoritePlace implements Parcelable {
	
	/**
	 * Ascending by place confidence, e.g. 30 before 80; both favorites must hold a non-null place,
	 * because getPlace() is dereferenced directly.
	 */
	public static final class QPlaceComparator implements Comparator {
	    public final int compare(QFavoritePlace first, QFavoritePlace second)
	    {
	      return first.getPlace().getConfidence() - second.getPlace().getConfidence();
	    }

	    @Override
	    public final int compare(Object first, Object second)
	    {
	      return compare((QFavoritePlace)first, (QFavoritePlace)second);
	    }
	
	}
	
	/**
	 * One stay: startTime is in epoch milliseconds and duration is a length in milliseconds, as
	 * getEstimatedTimeRange reads them through Calendar.setTimeInMillis.
	 */
	public static final class QTimeRange implements Parcelable, Serializable{
		
		private static final long serialVersionUID = 1L;

		public QTimeRange(final long time, final long duration) {
			this.startTime = time;
			this.duration = duration;
		}
		
		QTimeRange(final Parcel parcel)
		{
		  this.startTime = parcel.readLong();
		  this.duration = parcel.readLong();
		}
		
	    @Override
	    public final int describeContents()
	    {
	      return 0;
	    }

	    @Override
	    public final void writeToParcel(final Parcel parcel, final int flags)
	    {
	      parcel.writeLong(this.startTime);
	      parcel.writeLong(this.duration);
	    }
	    
	    public static final Creator<QTimeRange> CREATOR = new Parcelable.Creator<QTimeRange>()
	    {
	      public QTimeRange createFromParcel(Parcel parcel)
	      {
	        return new QTimeRange(parcel);
	      }

	      public QTimeRange[] newArray(int size)
	      {
	        return new QTimeRange[size];
	      }
	    };

		public long duration = 0;
		
		public long startTime = 0;
		
	}
	
	/**
	 * Mirrors writeToParcel field for field; readTypedList fills the list made by the field
	 * initializer, which runs before this body, so it has a non-null target.
	 */
	private QFavoritePlace(final Parcel parcel)
	{
	  this.place = parcel.readParcelable(QUserPlace.class.getClassLoader());
	  
	  parcel.readTypedList(this.stayedTimes, QTimeRange.CREATOR);
	  this.name = parcel.readString();
	  this.dataSource = parcel.readInt();
	}
	
    public static final Creator<QFavoritePlace> CREATOR = new Parcelable.Creator<QFavoritePlace>()
    {
      public QFavoritePlace createFromParcel(Parcel parcel)
      {
        return new QFavoritePlace(parcel);
      }

      public QFavoritePlace[] newArray(int size)
      {
        return new QFavoritePlace[size];
      }
    };
    
	public static final int kDataSourceLocal = 0;
	
	public static final int kDataSourceCloud = 1;

	private QUserPlace place;
	
	/**
	 * QTimeRange entries; a list passed to the two-argument constructor is shared, not copied, and
	 * getStayedTime hands out this same list.
	 */
	private List stayedTimes = new ArrayList();
	
	private String name = "";

	private int dataSource = kDataSourceLocal;

	public QFavoritePlace(final QUserPlace thePlace) {
		this.place = thePlace;
	}

	/**
	 * A null list keeps the empty default, so stayedTimes is never null.
	 */
	public QFavoritePlace(final QUserPlace thePlace, final List userStayedTimes) {
		this.place = thePlace;

		if (userStayedTimes != null)
			stayedTimes = userStayedTimes;
	}
	
	/**
	 * Only moves the place time forward: place time 1000 with a stay at 1500 becomes 1500, while a
	 * stay at 800 leaves 1000; the stay is recorded either way.
	 */
	public void addStayedTime(long time, long duration)
	{
	    if ((this.place != null) && (time > this.place.getTime()))
	        this.place.setTime(time);
	    
	    this.stayedTimes.add(new QTimeRange(time, duration));
	}
	
    @Override
    public int describeContents()
    {
      return 0;
    }
    
    public int getDataSource()
    {
      return this.dataSource;
    }

	/**
	 * Merges stays, projects weekday start and end times onto today and returns their medians as
	 * one range; returns null when there is no weekday start or no weekday end, including when
	 * there are no stays. place must be set once there are two or more stays.
	 */
	public QTimeRange getEstimatedTimeRange() {
		Calendar today = Calendar.getInstance();
		int year = today.get(1);
		int month = today.get(2);
		int day = today.get(5);
		ArrayList mergedRanges = new ArrayList();
		Iterator stayedIterator = this.stayedTimes.iterator();
		while (stayedIterator.hasNext()) {
			QTimeRange range = (QTimeRange) stayedIterator.next();
			if (mergedRanges.isEmpty()) {
				mergedRanges.add(new QTimeRange(range.startTime,
						range.duration));
			} else if (this.place.getType() == QUserPlace.kPlaceOffice) {
				// office stays on the same day of year are merged into one range
				Calendar rangeStart = Calendar.getInstance();
				rangeStart.setTimeInMillis(range.startTime);
				boolean merged = false;
				Iterator mergedIterator = mergedRanges.iterator();
				while (mergedIterator.hasNext()) {
					QTimeRange existing = (QTimeRange) mergedIterator
							.next();
					Calendar existingStart = Calendar.getInstance();
					existingStart.setTimeInMillis(existing.startTime);
					// Calendar field 6 is DAY_OF_YEAR, and the year is not compared. Existing
					// 09:00 for 3h and a new 13:00 for 5h on that day merge into 09:00 for 9h.
					if (rangeStart.get(6) == existingStart.get(6)) {
						long end = range.startTime
								+ range.duration;
						long existingEnd = existing.startTime
								+ existing.duration;
						long start = (range.startTime < existing.startTime) ? range.startTime
								: existing.startTime;
						if (end < existingEnd)
							end = existingEnd;
						existing.startTime = start;
						existing.duration = (end - start);
						merged = true;
						break;
					}
				}
				if (merged == false)
					mergedRanges
							.add(new QTimeRange(range.startTime,
									range.duration));
			} else {
				mergedRanges.add(new QTimeRange(range.startTime,
						range.duration));
			}
		}
		ArrayList startTimes = new ArrayList();
		ArrayList endTimes = new ArrayList();
		int crossDayCount = 0;

		QTimeRange result = null;

		Iterator rangeIterator = mergedRanges.iterator();
		
		while (true) {			
			if (! rangeIterator.hasNext())
				break;

			QTimeRange range = (QTimeRange) rangeIterator.next();
			Calendar startCalendar = Calendar.getInstance();
			Calendar endCalendar = Calendar.getInstance();
			startCalendar.setTimeInMillis(range.startTime);
			endCalendar.setTimeInMillis(range.startTime
					+ range.duration);
			// Counts stays whose end falls on another day of the month, e.g. 22:00 plus 9h ending
			// at 07:00.
			if (startCalendar.get(5) != endCalendar.get(5))
				crossDayCount++;
			// only weekdays are used; the time of day is moved onto today
			if ((startCalendar.get(7) != 7)
					&& (startCalendar.get(7) != 1)) {
				// Field 7 is DAY_OF_WEEK (7 is SATURDAY, 1 is SUNDAY); set changes only the date,
				// so a Tuesday 08:45 start becomes 08:45 today.
				startCalendar.set(year, month, day);
				startTimes.add(Long.valueOf(startCalendar
						.getTimeInMillis()));
			}
			// Ends are filtered apart from starts, so a Friday-to-Saturday stay adds only its
			// start and the two lists can differ in length.
			if ((endCalendar.get(7) != 7)
					&& (endCalendar.get(7) != 1)) {
				endCalendar.set(year, month, day);
				endTimes.add(Long.valueOf(endCalendar
						.getTimeInMillis()));
			}
		}
		

		if (!startTimes.isEmpty() && !endTimes.isEmpty()) {
			Collections.sort(startTimes);
			Collections.sort(endTimes);
			// Index size/2 picks the middle value, or the upper of the two middle values for an
			// even count: the third of four.
			long medianStart = ((Long) startTimes.get(startTimes.size() / 2))
					.longValue();
			long medianEnd = ((Long) endTimes.get(endTimes.size() / 2))
					.longValue();
			// With more than one overnight stay at a home place, the end moves to tomorrow:
			// medians of 22:00 and 07:00 give 07:00 tomorrow and a 9h duration instead of a
			// negative one.
			if (crossDayCount > 1) {
				int placeType = this.place.getType();
				if (placeType == QUserPlace.kPlaceHome)
					medianEnd += 86400000L;
			}
			QTimeRange estimated = new QTimeRange(medianStart, medianEnd - medianStart);
			result = estimated;
		} else {
			result = null;
		}

		return result;
	}

	/**
	 * Explicit name first, then the address AOI, then the short address only when the AOI is
	 * empty; with no place or no parsable address it returns an empty string.
	 */
	public String getName() {
		if ((this.name != null) && (!this.name.isEmpty()))
			return this.name;

		String tmpName = "";
		if ((this.place != null) && (this.place.getAddress() != null)) {
			LocAddress address = this.place.getAddress();
			tmpName = address.getAoi();
			if (tmpName.isEmpty() && address.getShortAddr() != null)
				tmpName = address.getShortAddr();
		}
		return tmpName;
	}

	public QUserPlace getPlace() {
		return this.place;
	}
	
	public List getStayedTime() {
		return this.stayedTimes;
	}

	public void setDataSource(int ds)
	{
	    this.dataSource = ds;
	}

	public void setName(final String name) {
		this.name = name;
	}
	
	public void setPlace(QUserPlace place) {
		this.place = place;
	}

	@Override
	public void writeToParcel(final Parcel parcel, int flags)
	{
	  // Same order the private Parcel constructor reads: place, stays, name, source.
	  parcel.writeParcelable(this.place, 0);
	  parcel.writeTypedList(this.stayedTimes);
	  parcel.writeString(this.name);
	  parcel.writeInt(this.dataSource);
	}

}
