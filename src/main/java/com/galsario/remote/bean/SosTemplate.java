/*
 * Holds one SOS message template as a Serializable value. It keeps public fields alongside plain
 * accessors.
 */
package com.galsario.remote.bean;

import java.io.Serializable;

public class SosTemplate implements Serializable {
    public int id;
    public String name;
    public String subject;
    public String text;
    /**
     * The update time is kept as a raw String and is never parsed here.
     */
    public String updatedAt;
    /**
     * SosTemplateSet sets this true for customized templates and false for team templates.
     */
    public boolean isCustomized;

    public SosTemplate(int id, String name, String subject, String text, String updatedAt, boolean isCustomized) {
        this.id = id;
        this.name = name;
        this.subject = subject;
        this.text = text;
        this.updatedAt = updatedAt;
        this.isCustomized = isCustomized;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * There is no setter for this flag, but the public field can still be written directly.
     */
    public boolean isCustomized() {
        return isCustomized;
    }
}
