// Stand-in for the QiYu customer-service SDK's consult source, so the project's code runs without
// the QiYu SDK; see README.
package com.qiyukf.unicorn.api;

/**
 * Where a customer-service session comes from: a page address, its title, and free text shown to
 * the agent.
 */
public class ConsultSource {

    public final String uri;
    public final String title;
    public final String custom;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
