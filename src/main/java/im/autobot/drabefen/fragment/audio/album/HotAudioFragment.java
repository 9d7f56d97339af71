/*
 * Shows a scrolling list of audio albums, filled either from a preset album list or from one of
 * three remote requests chosen by sourceType. onResume picks the source, and each request callback
 * fills its own list field, installs an adapter on the ListView and dismisses the loading dialog.
 * Tapping a row hides this fragment and adds a deeper screen to the R.id.pop container. The back
 * button undoes that by showing an earlier fragment found by tag and removing this one.
 * setSourceType must be called before the fragment resumes, because both onResume and AlbumAdapter
 * read sourceType directly.
 */
package im.autobot.drabefen.fragment.audio.album;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.CategoryRecommendAlbums;
import com.ximalaya.ting.android.opensdk.model.album.CategoryRecommendAlbumsList;
import com.ximalaya.ting.android.opensdk.model.album.DiscoveryRecommendAlbums;
import com.ximalaya.ting.android.opensdk.model.album.DiscoveryRecommendAlbumsList;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.fragment.audio.MusicFragment;
import im.autobot.drabefen.utils.ToastUtil;
import im.autobot.drabefen.utils.DialogUtils;
import im.autobot.drabefen.views.BlurTransformation;
import im.autobot.drabefen.views.CircleSmileView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  rec & ht
 */
public class HotAudioFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private DiscoveryAdapter discoveryAdapter;
    private AlbumAdapter albumAdapter;
    private CircleSmileView voiceSearchButton;
    private MainActivity3 activity;
    private ImageButton backButton;
    private TextView titleView;
    /**
     * "hot" loads the hot list, "recommend_album" loads category groups, and any other value loads
     * discovery groups unless albums was preset. AlbumAdapter reads this on every call to choose
     * between categoryAlbums and albums.
     */
    private String sourceType;
    /**
     * Read only in "recommend_album" mode, where it is sent as the category_id request parameter.
     */
    private String categoryId;
    /**
     * Held so the back-button listener can compare fragments found by tag against this instance.
     */
    private HotAudioFragment thisFragment;

    /**
     * Discovery groups shown by DiscoveryAdapter; cleared and refilled on each discovery load.
     */
    private List<DiscoveryRecommendAlbums> discoveryAlbums = new ArrayList<DiscoveryRecommendAlbums>();
    /**
     * Filled by loadHotAlbums or replaced wholesale through setAlbums; AlbumAdapter shows it
     * whenever sourceType is not "recommend_album".
     */
    private List<Album> albums = new ArrayList<Album>();
    /**
     * Category groups shown by AlbumAdapter in "recommend_album" mode; cleared and refilled on
     * each category load.
     */
    private List<CategoryRecommendAlbums> categoryAlbums = new ArrayList<CategoryRecommendAlbums>();
    /**
     * Created on the first onResume, then shown again on later resumes; every load path dismisses
     * it on success or error.
     */
    public Dialog loadingDialog;

    public void setCategoryId(String categoryId) {
    	this.categoryId = categoryId;
    }
    
    public void setSourceType(String sourceType) {
    	this.sourceType = sourceType;
    }

    public static HotAudioFragment newInstance() {
        return new HotAudioFragment();
    }

    /**
     * A non-empty list makes onResume show it at once and skip every network request. For example,
     * a tapped category row passes its album list together with sourceType "".
     */
    public void setAlbums(List<Album> albums) {
    	this.albums = albums;
    }

    public HotAudioFragment() {
        super();
    }
    
    public void onAttach(Context activity) {
        super.onAttach(activity);
        
    }

    public View onCreateView(LayoutInflater paramLayoutInflater,
                             ViewGroup paramViewGroup, Bundle paramBundle) {
        Log.d("ContentValues", "onCreateView");
        // The cast requires the host to be MainActivity3; the back handler, voice search and both
        // adapters all use this reference.
        activity = (MainActivity3) getActivity();
        thisFragment = this;

        View localView = paramLayoutInflater.inflate(R.layout.fragment_localmusic, paramViewGroup, false);

        this.backButton = localView.findViewById(R.id.backBtn);
        
        // Going back prefers the "xmaudiocTag" fragment, then "xmaudioTag", then MusicFragment,
        // and shows only one that is not this instance. A category screen that is itself tagged
        // "xmaudiocTag" therefore returns to the "xmaudioTag" screen instead of showing the
        // fragment it is removing.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
            	FragmentManager fragmentManager = activity.getSupportFragmentManager();

                MusicFragment lastFragment = (MusicFragment) fragmentManager.findFragmentByTag("MusicFragment");

                //back to MusicFragment
                if (lastFragment != null) {
                    HotAudioFragment xmLastFragment = (HotAudioFragment) fragmentManager.findFragmentByTag("xmaudioTag");
                    HotAudioFragment xmCLastFragment = (HotAudioFragment) fragmentManager.findFragmentByTag("xmaudiocTag");

                    if (xmCLastFragment != null && !xmCLastFragment.equals(thisFragment)) {
                        fragmentManager
                                .beginTransaction()
                                .show(xmCLastFragment)
                                .remove(thisFragment)
                                .commit();
                    } else if (xmLastFragment != null && !xmLastFragment.equals(thisFragment)) {
                        fragmentManager
                                .beginTransaction()
                                .show(xmLastFragment)
                                .remove(thisFragment)
                                .commit();
                    } else {
                        fragmentManager
                                .beginTransaction()
                                .show(lastFragment)
                                .remove(thisFragment)
                                .commit();
                    }
                } else {
                    // With no MusicFragment registered, whatever fragment currently sits in
                    // R.id.pop is removed, and no other fragment is shown.
                    HotAudioFragment xmFragment = (HotAudioFragment) fragmentManager
                            .findFragmentById(R.id.pop);
                    fragmentManager
                            .beginTransaction()
                            .remove(xmFragment)
                            .commit();
                }
            }
        });

        this.listView = ((ListView) localView.findViewById(R.id.listView_localmusic));

        voiceSearchButton = localView.findViewById(R.id.btn_search_voice);
        voiceSearchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
            	activity.startVoiceSearch();
            }
        });
        
        this.titleView = localView.findViewById(R.id.local_music_title);

        this.titleView.setText("推荐");
        // A clickable root consumes touches, so taps on empty areas do not pass through to views
        // stacked beneath it in the shared container.
        localView.setClickable(true);
        return localView;
    }

    @Override
    public void onDestroy() {
        Log.d("ContentValues", "onDestroy");
        super.onDestroy();
    }


    @Override
    public void onResume() {
        MobclickAgent.onPageStart("XMAudioFragment");

        if (this.loadingDialog == null) {
            this.loadingDialog = DialogUtils.showLoadingDialog(getActivity(), "Loading...");
        } else if (!this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
        }

        // Preset albums skip the network; the adapter is built straight from the albums field, and
        // the dialog is closed at once.
        if (this.albums.size() > 0) {
            albumAdapter = new AlbumAdapter();
            this.listView.setAdapter(albumAdapter);
            albumAdapter.notifyDataSetChanged();

            DialogUtils.dismissDialog(this.loadingDialog);

        } else {

            // For example, "hot" calls loadHotAlbums, "recommend_album" calls
            // loadCategoryAlbums(categoryId), and "" falls through to loadDiscoveryAlbums. The
            // comparison ignores case.
            if (this.sourceType.equalsIgnoreCase("hot")) {
                loadHotAlbums();
            } else if (this.sourceType.equalsIgnoreCase("recommend_album")) {
                loadCategoryAlbums(this.categoryId);
            } else {
                loadDiscoveryAlbums();
            }

        }

        // The listener is set again on every resume, so it is in place however the adapter got
        // installed.
        this.listView.setOnItemClickListener(this);

        super.onResume();
    }


    public void loadDiscoveryAlbums() {
        // Asks for discovery groups with display_count "3". The success callback casts the result
        // to DiscoveryRecommendAlbumsList.
        Map<String, String> params1 = new HashMap<String, String>();
        params1.put("display_count", "3");

        CommonRequest.getDiscoveryRecommendAlbums(params1, new IDataCallBack() {
            @Override
            public void onSuccess(Object o) {
                handleDiscoveryAlbums((DiscoveryRecommendAlbumsList) o);
            }

            // Results replace the field list's previous contents.
            public void handleDiscoveryAlbums(DiscoveryRecommendAlbumsList discoveryRecommendAlbumsList) {
                discoveryAlbums.clear();
                for (DiscoveryRecommendAlbums item : discoveryRecommendAlbumsList.getDiscoveryRecommendAlbumses()) {
                    discoveryAlbums.add(item);
                }

                // The list is shown only when at least one item exists. The loading dialog is
                // dismissed either way.
                if (discoveryAlbums.size() > 0) {
                    discoveryAdapter = new DiscoveryAdapter();
                    listView.setAdapter(discoveryAdapter);
                    discoveryAdapter.notifyDataSetChanged();
                }
                DialogUtils.dismissDialog(loadingDialog);
            }

            @Override
            public void onError(int i, String s) {
                // On failure any previously loaded rows stay on screen; the user only gets a short
                // no-network toast.
                DialogUtils.dismissDialog(loadingDialog);
                ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.no_network_failed));
            }
        });
    }


    public void loadCategoryAlbums(String categoryId) {
        Map<String, String> params1 = new HashMap<String, String>();
        // The category groups request sends the chosen category_id with display_count "20".
        // Results go into categoryAlbums, which AlbumAdapter reads because this fragment's
        // sourceType is "recommend_album".
        params1.put("category_id", categoryId);
        params1.put("display_count", "20");

        CommonRequest.getCategoryRecommendAlbums(params1, new IDataCallBack() {
            @Override
            public void onSuccess(Object o) {
                handleCategoryAlbums((CategoryRecommendAlbumsList) o);
            }

            public void handleCategoryAlbums(CategoryRecommendAlbumsList categoryRecommendAlbumsList) {
                // Clearing first means a repeated load replaces the rows instead of adding to
                // them.
                categoryAlbums.clear();
                for (CategoryRecommendAlbums item : categoryRecommendAlbumsList.getCategoryRecommendAlbumses()) {
                    categoryAlbums.add(item);
                }

                // Nothing is installed when the response is empty, so the list keeps its earlier
                // adapter or stays blank.
                if (categoryAlbums.size() > 0) {
                    albumAdapter = new AlbumAdapter();
                    listView.setAdapter(albumAdapter);
                    albumAdapter.notifyDataSetChanged();
                }
                DialogUtils.dismissDialog(loadingDialog);
            }

            @Override
            public void onError(int i, String s) {
                DialogUtils.dismissDialog(loadingDialog);
                ToastUtil.showShortToast(activity, getString(R.string.no_network_failed));
            }
        });
    }

    public void loadHotAlbums() {
        // The hot list request uses fixed parameters: category_id "0", calc_dimension "3", count
        // "50".
        Map<String, String> param = new HashMap<String, String>();
        param.put("category_id", "0");
        param.put("calc_dimension", "3");
        param.put("count", "50");

        CommonRequest.getAlbumList(param, new IDataCallBack() {
            @Override
            public void onSuccess(Object o) {
                handleAlbums((AlbumList) o);
            }

            public void handleAlbums(AlbumList albumList) {
                // Results are appended without clearing. When reached from onResume the list is
                // already empty, because preset or earlier albums would have sent onResume down
                // the direct-display branch instead.
                for (Album item : albumList.getAlbums()) {
                    albums.add(item);
                }

                if (albums.size() > 0) {
                    albumAdapter = new AlbumAdapter();
                    listView.setAdapter(albumAdapter);
                    albumAdapter.notifyDataSetChanged();
                }
                DialogUtils.dismissDialog(loadingDialog);
            }

            @Override
            public void onError(int i, String s) {
                DialogUtils.dismissDialog(loadingDialog);
                ToastUtil.showShortToast(activity, activity.getString(R.string.no_network_failed));
            }
        });

    }


    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("XMAudioFragment");
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> paramAdapterView,
                            View paramView, int position, long paramLong) {
        // The item comes from whichever adapter is installed, so its runtime type decides which
        // screen opens next.
        Object obj = paramAdapterView.getAdapter().getItem(position);

        // A discovery group opens a new HotAudioFragment in "recommend_album" mode for that
        // group's category. Its tag "xmaudiocTag" is the first one the back handler looks for.
        if (obj instanceof DiscoveryRecommendAlbums) {
            HotAudioFragment hotAudioFragment = HotAudioFragment.newInstance();
            hotAudioFragment.setSourceType("recommend_album");
            hotAudioFragment.setCategoryId(((DiscoveryRecommendAlbums) obj).getCategoryId());

            // hide rather than remove keeps this fragment and its loaded lists alive, so the back
            // button can show it again without reloading.
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .hide(this)
                    .add(R.id.pop, hotAudioFragment, "xmaudiocTag")
                    .commit();
        } else if (obj instanceof Album) {
            // An album opens the track screen, with the numeric album id passed as a decimal
            // string.
            XmFmFragment xmFmFragment = XmFmFragment.newInstance();
            xmFmFragment.setSourceType("track");
            xmFmFragment.setAlbumId(((Album) obj).getId() + "");

            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .hide(this)
                    .add(R.id.pop, xmFmFragment, "xmtrackTag")
                    .commit();

        } else if (obj instanceof CategoryRecommendAlbums) {
        	// A category group opens a HotAudioFragment preloaded with that group's albums. The
        	// blank sourceType makes its AlbumAdapter read the albums list, and the preset list
        	// means it sends no request.
        	HotAudioFragment hotAudioFragment = HotAudioFragment.newInstance();
            hotAudioFragment.setSourceType("");
            hotAudioFragment.setAlbums(((CategoryRecommendAlbums) obj).getAlbumList());

            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .hide(this)
                    .add(R.id.pop, hotAudioFragment, "xmaudioccTag")
                    .commit();
        }

    }

    /**
     * Empty, so a hidden fragment that is shown again keeps its current list and does not refresh
     * it.
     */
    public void onHiddenChanged(boolean paramBoolean) {
    }


    /**
     * Rows for discovery groups. The row position doubles as the item id, and getItem returns the
     * raw group so onItemClick can tell it apart by type.
     */
    public class DiscoveryAdapter extends BaseAdapter {
        public DiscoveryAdapter() {
        }

        public int getCount() {
            if (discoveryAlbums == null) {
                return 0;
            }

            return discoveryAlbums.size();
        }

        public Object getItem(int paramInt) {
            return discoveryAlbums.get(paramInt);
        }

        public long getItemId(int paramInt) {
            return paramInt;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Each new row is inflated once and its subviews are cached in a ViewHolder on the
            // tag; recycled rows reuse that holder and skip the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_listview_music, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.itemView = ((ViewGroup) convertView);
                viewHolder.nameView = ((TextView) convertView.findViewById(R.id.tv_music_name));
                viewHolder.authorView = ((TextView) convertView.findViewById(R.id.tv_people_name));
                viewHolder.coverView = ((ImageView) convertView.findViewById(R.id.song_cover_icon));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            DiscoveryRecommendAlbums item = discoveryAlbums.get(position);

            // The top line shows the group's display category name and the second line its plain
            // category name.
            viewHolder.nameView.setText(item.getDisplayCategoryName());
            viewHolder.authorView.setText(item.getCategoryName());

            // The cover is the first album's medium cover, blurred with BlurTransformation(10).
            // Groups with no albums make no image request.
            if (item.getAlbumList().size() > 0) {
                Picasso.get().load(item.getAlbumList().get(0).getCoverUrlMiddle())
                        .transform(new BlurTransformation(10))
                        .placeholder(R.drawable.pic_music_cd_bg)
                        .into(viewHolder.coverView);
            }

            return convertView;
        }


        /**
         * Caches one row's subviews so findViewById runs once per inflated row rather than on
         * every bind.
         */
        public class ViewHolder {
            public ViewGroup itemView;

            public ImageView coverView;

            public TextView nameView;

            public TextView authorView;

        }
    }

    /**
     * Serves two row kinds. sourceType is checked on every count, item and bind call:
     * "recommend_album" reads categoryAlbums, and any other value reads albums.
     */
    public class AlbumAdapter extends BaseAdapter {
        public AlbumAdapter() {
        }

        public int getCount() {
            // Returns zero only when the albums field itself is null, whichever mode is active.
            if (albums == null) {
                return 0;
            }

            // In category mode the count is the number of category groups, even if the albums
            // field is non-empty.
            if (sourceType.equalsIgnoreCase("recommend_album")) {
                return categoryAlbums.size();
            }

            return albums.size();
        }

        public Object getItem(int paramInt) {
            if (sourceType.equalsIgnoreCase("recommend_album")) {
                return categoryAlbums.get(paramInt);
            }

            return albums.get(paramInt);
        }

        public long getItemId(int paramInt) {
            return paramInt;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_listview_music, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.itemView = ((ViewGroup) convertView);
                viewHolder.nameView = ((TextView) convertView.findViewById(R.id.tv_music_name));
                viewHolder.authorView = ((TextView) convertView.findViewById(R.id.tv_people_name));
                viewHolder.coverView = ((ImageView) convertView.findViewById(R.id.song_cover_icon));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (sourceType.equalsIgnoreCase("recommend_album")) {
                // A category group row shows its display tag name over its tag name. The cover is
                // the first contained album's cover, blurred the same way as the discovery rows.
                CategoryRecommendAlbums item = categoryAlbums.get(position);

                viewHolder.nameView.setText(item.getDisPlayTagName());
                viewHolder.authorView.setText(item.getTagName());

                if (item.getAlbumList().size() > 0) {
                    Picasso.get().load(item.getAlbumList().get(0).getCoverUrlMiddle())
                            .transform(new BlurTransformation(10))
                            .placeholder(R.drawable.pic_music_cd_bg)
                            .into(viewHolder.coverView);
                }
            } else {
                Album item = albums.get(position);

                viewHolder.nameView.setText(item.getAlbumTitle());
                // The second line joins the album intro, a colon, the album score and a fixed
                // suffix, as in "intro:score关注".
                viewHolder.authorView.setText(item.getAlbumIntro() + ":" + item.getAlbumScore() + "关注");

                // Album rows always request a cover image, blurred with BlurTransformation(10) and
                // showing the CD placeholder until it loads.
                Picasso.get().load(item.getCoverUrlMiddle())
                        .transform(new BlurTransformation(10))
                        .placeholder(R.drawable.pic_music_cd_bg)
                        .into(viewHolder.coverView);
            }

            return convertView;
        }

        /**
         * Same cached row subviews as the discovery adapter's holder, kept separate for this
         * adapter's rows.
         */
        public class ViewHolder {
            public ViewGroup itemView;

            public ImageView coverView;

            public TextView nameView;

            public TextView authorView;
        }
    }
}
