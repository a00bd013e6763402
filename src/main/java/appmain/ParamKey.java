package appmain;

/**
 * Keys read from the first argument's query as key=value, or from the setting
 * som.*.app.param.&lt;key&gt;: run lock, proxy check url, jar host, partner, app listener, jar list.
 */
public enum ParamKey {
    rl,
    pc,
    jh,
    p,
    al,
    jl
}
