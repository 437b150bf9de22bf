/*
 * A field-less marker class; an instance carries nothing beyond its type.
 */
package com.lorvonix.biz.shortdistance.model.event

class RefreshNotificationTaskEvent
