/*
 * Hosts one browser tab's page as a ViewWindow. onCreate inflates the layout, gets a web wrapper
 * from WebViewFactory, wires the header, bottom bar and error page into it, and registers the page
 * with MultiWindowsManager. The first onShow loads the URL passed as the first constructor
 * argument. After that, navigation runs through loadUrl, reload, back and forward on the same
 * wrapper. Header, bottom bar, search, menu and error-page callbacks all land here and become
 * wrapper calls or other windows being shown; the companion show reuses the current tab's page or
 * builds a new one.
 */
package com.br.pl.browser.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.br.pl.R
import com.br.pl.base.ui.statusbar.StatusBarHeightChangeListener
import com.br.pl.base.ui.statusbar.StatusBarManager
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager
import com.br.pl.browser.factory.WebViewFactory
import com.br.pl.browser.menus.BROWSER_MENU_ACTION_DO_COLLECT
import com.br.pl.browser.menus.BROWSER_MENU_ACTION_SHARE
import com.br.pl.browser.menus.BROWSER_MENU_ACTION_SHOW_BOOKMARK
import com.br.pl.browser.menus.BROWSER_MENU_ACTION_SHOW_DOWNLOAD
import com.br.pl.browser.menus.BROWSER_MENU_ACTION_SHOW_SETTING
import com.br.pl.browser.menus.BrowserMenuDialogView
import com.br.pl.browser.search.SearchView
import com.br.pl.data.historyfav.FavDataManager
import com.br.pl.download.DownloadListPageView
import com.br.pl.home.HomePageManager
import com.br.pl.mine.FavAndHistoryView
import com.br.pl.mutiwindows.MultiWindowsManager
import com.br.pl.mutiwindows.WindowsPageView
import com.br.pl.setting.SettingView
import com.br.pl.share.ShareManager

class WebPageView constructor(context:Context, vararg args : Any) : ViewWindow(context, *args),
    StatusBarHeightChangeListener ,View.OnClickListener,BrowserHeaderEventListener,
    SearchView.SearchViewEventListener,BrowserBottomEventListener,BrowserMenuDialogView.BrowserMenuActionListener,
    WebErrorPage.WebErrorPageActionListener{


    lateinit var mHeader :View
    lateinit var mWebWrapper : NEWebWrapper

    lateinit var mWebContainer :ViewGroup
    lateinit var mBottomAdContainer : BrowserAdContainer
    lateinit var mBrowserHeader : BrowserHeader
    lateinit var mBrowserBottom : BrowserBottom
    lateinit var mWebErrorPage : WebErrorPage

    /**
     * Guards startWebPage so only the first onShow loads the initial URL; later shows keep
     * whatever the page has navigated to.
     */
    private var isFirstShow = true

    override fun onCreate() {
        super.onCreate()
        View.inflate(context, R.layout.web_page_view,this)
        mHeader = findViewById(R.id.web_header)
        mWebContainer = findViewById(R.id.web_container)
        mBottomAdContainer = findViewById(R.id.bottom_ad_container)

        mWebErrorPage = findViewById<WebErrorPage>(R.id.web_error_tip)
        mBrowserBottom =BrowserBottom(findViewById(R.id.web_bottom))

        StatusBarManager.registerStatusBarHeightChangeListener(this)

        mWebWrapper = WebViewFactory.getWebViewWrapper(context)
        mWebContainer.addView(mWebWrapper)



        // Must be assigned before the wrapper calls below, since mBrowserHeader is lateinit and
        // reading it earlier throws.
        mBrowserHeader = BrowserHeader(mHeader)

        mWebWrapper.setBrowserHeader(mBrowserHeader)
        mWebWrapper.setBrowserBottom(mBrowserBottom)
        mWebWrapper.setErrorPage(mWebErrorPage)
        mWebErrorPage.setListener(this)


        // Pairs with removeTabWebPage in onClose, which unregisters this page again.
        MultiWindowsManager.updateCurrentTabWebPage(this)
    }

    override fun onShow() {
        super.onShow()
        if(isFirstShow){
            startWebPage()
            isFirstShow =false
        }

    }

    fun startWebPage(){
        // Expects the first constructor argument to be the URL String, as the companion show
        // passes it; any other type makes the cast throw.
        val url = args[0] as String
        mBrowserHeader.start(this)
        mBrowserBottom.start(this)
        loadUrl(url)
    }

    fun loadUrl(url:String){
        mWebWrapper.loadUrl(url)
    }

    override fun onViewResume() {
        super.onViewResume()
        mBrowserHeader.onViewResume()
        mBrowserBottom.onViewResume()
        mWebErrorPage.onViewRsume()
    }

    /**
     * Pads only the header's top: a 24 px status bar pushes the header content down 24 px, and the
     * other edges stay 0.
     */
    override fun onStatusBarHeightChange(statusBarHeight: Int) {
        mHeader.setPadding(0,statusBarHeight,0,0)
    }

    override fun onClick(v: View?) {

    }

    override fun onTitleClick() {
        if(mWebWrapper.webView.url.isNotEmpty()) {
            SearchView.show(context, mWebWrapper.webView.url, this)
        }

    }

    override fun onErrorPageRefresh() {
        mWebWrapper.reload()
    }


    override fun onClose() {
        super.onClose()
        MultiWindowsManager.removeTabWebPage(this)
    }

    override fun onNavBack() {
        onBackPressed()
    }

    /**
     * Always reports the key as handled: if the wrapper can step back in its own history it does,
     * otherwise this whole window closes.
     */
    override fun onBackPressed(): Boolean {
        if(mWebWrapper.onBackPressed()){

            return true
        }
        close()
        return true
    }

    override fun onNavNext() {
        mWebWrapper.goNext()
    }

    override fun onHomeClick() {
        close()
        HomePageManager.gotoHome()
    }

    override fun onMenuClick() {
        BrowserMenuDialogView.show(context,this,this)
    }

    override fun onFavClick() {

    }

    override fun onCollectClick() {

    }

    override fun onMulWindowClick() {
        WindowsPageView.show(context)
    }

    override fun onSearchViewProcessOpenUrl(url: String,title:String?) {
        mWebWrapper.loadUrl(url)
    }

    override fun onRefreshClick() {
        mWebWrapper.reload()
    }

    /**
     * BROWSER_MENU_ACTION_DO_COLLECT needs args[0] as Boolean, and args[1] as Int fav id when removing. Unknown codes do
     * nothing.
     */
    override fun onBrowserMenuAction(action: Int, vararg args: Any){
        when(action){
         BROWSER_MENU_ACTION_SHOW_DOWNLOAD->{
             DownloadListPageView.show(context)
         }
            BROWSER_MENU_ACTION_SHOW_BOOKMARK->{
                FavAndHistoryView.show(context)
            }
            BROWSER_MENU_ACTION_SHOW_SETTING->{
                SettingView.show(context)
            }
            BROWSER_MENU_ACTION_DO_COLLECT->{
               // The add branch reads title and URL from the web view when the action fires, so it
               // saves whatever page is shown then.
               val isAdd = args[0] as Boolean
                if(isAdd){
                    FavDataManager.addFav(context,mWebWrapper.webView.title,mWebWrapper.webView.url)
                }else{
                    val favId = args[1] as Int
                    FavDataManager.deleteFav(context,favId)
                }

            }
            BROWSER_MENU_ACTION_SHARE->{
                // Shares currentUrl, a different property from the url used for favourites and the
                // search title.
                ShareManager.shareWithSystem(context,mWebWrapper.webView.currentUrl)
            }
        }
    }
    companion object{
        fun show(context: Context,url: String,newTab: Boolean = false){


            // Three cases: newTab builds a fresh page after creating and activating a new tab;
            // otherwise an existing page in the current tab is reused and just navigates to url;
            // with none, a fresh page is built.
            var toWepPageView = MultiWindowsManager.mCurrentTab.webPageView
            if(newTab){
                MultiWindowsManager.createAndActivateNewTab()
                toWepPageView = WebPageView(context,url)
            }else if(toWepPageView == null){
                toWepPageView = WebPageView(context,url)
            }else{
                toWepPageView.loadUrl(url)
            }
            // Every branch ends here, so the chosen page is always shown, whether new or reused.
            ViewWindowManager.showViewWindow(context,toWepPageView)
        }
    }
}
