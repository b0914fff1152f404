package com.amazon.inapp.purchasing;

import java.util.Date;

/**
 * Stand-in for the Amazon in-app purchasing SDK's subscription period (package
 * com.amazon.inapp.purchasing), which no package registry serves. A null end date means the
 * subscription still runs.
 */
public class SubscriptionPeriod {
    private final Date _startDate;
    private final Date _endDate;

    public SubscriptionPeriod(Date startDate, Date endDate) {
        _startDate = startDate;
        _endDate = endDate;
    }

    public Date getStartDate() {
        return _startDate;
    }

    public Date getEndDate() {
        return _endDate;
    }
}
